package com.seltarix.lastfurry;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.provider.MediaStore.EXTRA_OUTPUT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.util.Log;
import androidx.core.content.FileProvider;
import java.io.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Unity calling MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {
  static final String E = "ElvaTorSDKEventHandler.", P = "com.seltarix.lastfurry",
      N = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
  static final String[] MEDIA = {READ_MEDIA_IMAGES, READ_MEDIA_VIDEO};
  MainActivity a;
  ShadowActivity s;

  @Before public void start() {
    mem(4L << 30);
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    s = shadowOf(a);
  }

  static void mem(long t) {
    var m = new ActivityManager.MemoryInfo();
    m.totalMem = t;
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(m);
  }

  static List<String> u() { return UnityLog.messages(); }

  static List<String> ev(String... m) { return Arrays.stream(m).map(x -> E + x).toList(); }

  static JSONObject js(String m) throws Exception {
    assertTrue(m, m.startsWith("$Game.JavaCallLua: "));
    return new JSONObject(m.substring(19));
  }

  Intent next(int c) {
    var i = s.getNextStartedActivityForResult();
    assertEquals(c, i.requestCode);
    return i.intent;
  }

  // answers the permission dialog
  String[] ask(int c, int... r) {
    Intent q = next(c);
    String[] n = q.getStringArrayExtra(N);
    s.receiveResult(q, RESULT_OK, new Intent().putExtra(N, n).putExtra(N.replace("NAMES", "RESULTS"), r));
    return n;
  }

  String view(String url) {
    ResolveInfo r = new ResolveInfo();
    ActivityInfo i = r.activityInfo = new ActivityInfo();
    i.packageName = i.name = "b";
    shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), r);
    return url;
  }

  String started() { return s.getNextStartedActivity().getDataString(); }

  @Test public void permissionChecks() {
    a.canAccessCamera();
    s.grantPermissions(CAMERA); a.canAccessCamera();
    a.canAccessStorage();
    s.grantPermissions(READ_MEDIA_IMAGES); a.canAccessStorage();
    assertFalse(a.canAccessGallery());
    s.grantPermissions(READ_MEDIA_VIDEO); a.canAccessStorage();
    assertTrue(a.canAccessGallery());
    assertEquals(ev("CheckCameraPermission: false", "CheckCameraPermission: true",
        "CheckPermission: false", "CheckPermission: false", "CheckPermission: true"), u());
  }

  @Test public void permissionRequests() {
    a.requestStorage();
    assertArrayEquals(MEDIA, ask(3));
    a.requestStorage(); ask(3, 0, 0);
    a.requestOpenGallery();
    assertArrayEquals(MEDIA, ask(2, -1, -1));
    a.requestOpenGallery(); ask(2, 0, 0);
    assertEquals(Intent.ACTION_PICK, next(1).getAction());
    a.requestOpenCamera();
    assertArrayEquals(new String[]{CAMERA, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO}, ask(1, 0, -1, 0));
    s.grantPermissions(MEDIA); a.requestStorage();
    assertNull(s.getNextStartedActivityForResult());
    assertEquals(ev("PermissionRequestFail: Storage", "PermissionRequestSuccess: Storage",
        "PermissionRequestFail: gallery", "PermissionRequestFail: camera",
        "PermissionRequestSuccess: Storage"), u());
  }

  @Test public void headPhoto() throws Exception {
    // FileProvider keeps roots of an earlier test's dir
    ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    a.requestOpenCamera(); ask(1, 0, 0, 0);
    Intent cam = next(3);
    Uri out = Uri.parse("content://" + P + ".fileprovider/external_files/temp.png");
    assertEquals(out, cam.getParcelableExtra(EXTRA_OUTPUT));
    s.receiveResult(cam, RESULT_OK, null);
    Intent crop = next(2);
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    assertEquals(out, crop.getData());
    s.grantPermissions(MEDIA);
    a.requestOpenGallery();
    Intent gal = next(1);
    s.receiveResult(gal, RESULT_CANCELED, null);
    assertNull(s.getNextStartedActivityForResult());
    Uri pic = Uri.parse("content://media/7");
    s.receiveResult(gal, RESULT_OK, new Intent().setData(pic));
    crop = next(2);
    assertEquals(pic, crop.getData());
    Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.RED);
    try (OutputStream o = new FileOutputStream(((Uri) crop.getParcelableExtra(EXTRA_OUTPUT)).getPath())) {
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
    File head = new File(a.getExternalFilesDir(null), "head.jpg");
    s.receiveResult(crop, RESULT_CANCELED, null);
    assertFalse(head.exists());
    assertTrue(u().isEmpty());
    s.receiveResult(crop, RESULT_OK, null);
    assertEquals(Color.RED, BitmapFactory.decodeFile(head.getPath()).getPixel(39, 29));
    JSONObject j = js(u().get(0));
    assertEquals("UploadHead", j.get("luaFun"));
    assertEquals("head.jpg", j.get("name"));
  }

  @Test public void storeAndBrowser() {
    String url = "https://x.org/a";
    a.openAppStore();
    assertEquals(1, ShadowToast.shownToastCount());
    a.openBrowser(url);
    assertEquals("NOT DETECTED BROWSER", ShadowToast.getTextOfLatestToast());
    assertNull(s.getNextStartedActivity());
    String web = view("https://play.google.com/store/apps/details?id=" + P);
    a.openAppStore(); assertEquals(web, started());
    String market = view("market://details?id=" + P);
    a.openAppStore(); assertEquals(market, started());
    a.openBrowser(view(url)); assertEquals(url, started());
    assertEquals(2, ShadowToast.shownToastCount());
  }

  @Test public void deviceInfoAndExactAlarms() throws Exception {
    mem(1L << 30);
    ShadowBuild.setModel("Pixel 9");
    assertEquals(List.of("Pixel 9", "Android", "15", "4096.0", "1.0"),
        List.of(a.GetDevice(), a.GetOS(), a.GetOSVersion(), a.GetDeviceMemory(), a.GetPkgVersion()));
    for (boolean can : new boolean[]{false, true}) {
      ShadowAlarmManager.setCanScheduleExactAlarms(can); a.CheckSchudelePermission();
      String m = u().get(can ? 1 : 0);
      assertTrue(m, m.startsWith("InitSdk.JavaCBHandler: {"));
      JSONObject j = new JSONObject(m.substring(22));
      assertEquals("SchedulePermissionResult", j.get("funcName"));
      assertEquals(can, j.get("result"));
      assertEquals(true, j.get("more14version"));
    }
  }

  static Map<String, String> m() { return new HashMap<>(Map.of("k", "v")); }

  @Test public void luaCalls() throws Exception {
    a.Login(0, m()); a.ReLogin(1, m()); a.Exit(2); a.Rcharge(3, m());
    a.SkuDetail(4, m()); a.Bind("fb", 5, m()); a.Unbind("gp", 6, m());
    String[] f = {"Login", "ReLogin", "Exit", "GoogleRcharge", "SkuDetail", "Bind", "Unbind"};
    for (int i = 0; i < 7; i++) {
      JSONObject j = js(u().get(i));
      assertEquals(f[i], j.get("luaFun"));
      assertEquals("" + i, j.get("statusCode"));
      assertEquals(i == 2 ? 2 : i > 4 ? 4 : 3, j.length());
      assertEquals(i == 2 ? null : "v", j.opt("k"));
      assertEquals(i == 5 ? "fb" : i == 6 ? "gp" : null, j.opt("bingType"));
    }
  }

  @Test public void logCalls() {
    ShadowLog.clear();
    a.customCatchedException(""); a.customCatchedException("boom");
    a.sqSDKLogin("GOOGLE"); a.sqSDKLogin("X");
    assertEquals(List.of(Log.INFO + "=====================customCatchedException  : boom",
        Log.ERROR + "=====================error  type  : X"),
        ShadowLog.getLogsForTag(MainActivity.TAG).stream().map(l -> l.type + l.msg).toList());
  }
}
