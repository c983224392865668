/*
 * Calls MainActivity's public methods directly, as Unity would, and answers the permission dialogs
 * and result intents through ShadowActivity. It then checks UnityLog events, Lua call JSON,
 * toasts, written files and log lines. Permission dialogs are answered by echoing the requested
 * names with chosen grant results. Total memory is set before each activity is built, and device
 * info reflects that start-up value.
 */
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
    /**
     * PERMISSION_NAMES is the extra key of Android's permission request intent. Its RESULTS
     * counterpart is derived by swapping the last word.
     */
    static final String EVENT_HANDLER = "ElvaTorSDKEventHandler.", PACKAGE = "com.seltarix.lastfurry",
            PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String[] MEDIA = {READ_MEDIA_IMAGES, READ_MEDIA_VIDEO};
    MainActivity activity;
    ShadowActivity shadowActivity;

    @Before public void start() {
        // 4L << 30 is 4 GiB. It is set before the activity is built, and
        // deviceInfoAndExactAlarmsReachUnity shows the memory value is taken from this point.
        setTotalMemory(4L << 30);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    static void setTotalMemory(long bytes) {
        var memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = bytes;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
    }

    static List<String> unityMessages() { return UnityLog.messages(); }

    static List<String> events(String... messages) {
        return Arrays.stream(messages).map(event -> EVENT_HANDLER + event).toList();
    }

    static JSONObject luaCall(String message) throws Exception {
        assertTrue(message, message.startsWith("$Game.JavaCallLua: "));
        // Substring 19 skips exactly "$Game.JavaCallLua: ", leaving the JSON body.
        return new JSONObject(message.substring(19));
    }

    Intent nextRequest(int requestCode) {
        // Reading the request consumes it from the shadow's queue and checks its request code.
        var request = shadowActivity.getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        return request.intent;
    }

    /**
     * Results use 0 for granted and -1 for denied. Passing no results answers the dialog with no
     * grants. The requested names are returned so callers can check which permissions were asked
     * for.
     */
    String[] answerPermissionDialog(int requestCode, int... results) {
        Intent dialog = nextRequest(requestCode);
        String[] names = dialog.getStringArrayExtra(PERMISSION_NAMES);
        shadowActivity.receiveResult(dialog, RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                .putExtra(PERMISSION_NAMES.replace("NAMES", "RESULTS"), results));
        return names;
    }

    /**
     * Registers a resolvable activity for ACTION_VIEW on the URL so the package manager finds a
     * handler. The URL is returned so the caller can compare against it.
     */
    String registerViewer(String url) {
        var resolveInfo = new ResolveInfo();
        var activityInfo = resolveInfo.activityInfo = new ActivityInfo();
        activityInfo.packageName = activityInfo.name = "b";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), resolveInfo);
        return url;
    }

    String startedUrl() { return shadowActivity.getNextStartedActivity().getDataString(); }

    @Test public void permissionChecksReportToUnity() {
        // The camera check reports once before and once after the grant: false, then true.
        activity.canAccessCamera();
        shadowActivity.grantPermissions(CAMERA);
        activity.canAccessCamera();
        // Storage needs both media permissions: false with none, false with images only, and true
        // with both. canAccessGallery returns its answer directly and sends no event.
        activity.canAccessStorage();
        shadowActivity.grantPermissions(READ_MEDIA_IMAGES);
        activity.canAccessStorage();
        assertFalse(activity.canAccessGallery());
        shadowActivity.grantPermissions(READ_MEDIA_VIDEO);
        activity.canAccessStorage();
        assertTrue(activity.canAccessGallery());
        assertEquals(events("CheckCameraPermission: false", "CheckCameraPermission: true",
                "CheckPermission: false", "CheckPermission: false", "CheckPermission: true"), unityMessages());
    }

    @Test public void permissionRequestsReportToUnity() {
        // The first storage request gets no results and fails. The second is answered 0, 0 and
        // succeeds.
        activity.requestStorage();
        assertArrayEquals(MEDIA, answerPermissionDialog(3));
        activity.requestStorage();
        answerPermissionDialog(3, 0, 0);
        // The gallery uses request code 2. A denial sends a fail event; a grant opens ACTION_PICK
        // with code 1 instead of sending a success event.
        activity.requestOpenGallery();
        assertArrayEquals(MEDIA, answerPermissionDialog(2, -1, -1));
        activity.requestOpenGallery();
        answerPermissionDialog(2, 0, 0);
        assertEquals(Intent.ACTION_PICK, nextRequest(1).getAction());
        activity.requestOpenCamera();
        // The camera asks for CAMERA plus both media permissions. One denial among them fails the
        // camera request.
        assertArrayEquals(new String[]{CAMERA, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO}, answerPermissionDialog(1, 0, -1, 0));
        shadowActivity.grantPermissions(MEDIA);
        // With the media permissions already held, no dialog opens and success is reported at
        // once.
        activity.requestStorage();
        assertNull(shadowActivity.getNextStartedActivityForResult());
        assertEquals(events("PermissionRequestFail: Storage", "PermissionRequestSuccess: Storage",
                "PermissionRequestFail: gallery", "PermissionRequestFail: camera",
                "PermissionRequestSuccess: Storage"), unityMessages());
    }

    @Test public void headPhotoCropReachesLua() throws Exception {
        // FileProvider keeps roots of an earlier test's dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity.requestOpenCamera();
        // With everything granted, the camera starts with code 3 and writes into temp.png through
        // the app's file provider.
        answerPermissionDialog(1, 0, 0, 0);
        Intent camera = nextRequest(3);
        Uri photo = Uri.parse("content://" + PACKAGE + ".fileprovider/external_files/temp.png");
        assertEquals(photo, camera.getParcelableExtra(EXTRA_OUTPUT));
        // A camera OK result starts a crop, with code 2, on that same photo URI.
        shadowActivity.receiveResult(camera, RESULT_OK, null);
        Intent crop = nextRequest(2);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        shadowActivity.grantPermissions(MEDIA);
        activity.requestOpenGallery();
        Intent gallery = nextRequest(1);
        // A cancelled gallery pick starts nothing. An OK result with data crops the picked URI.
        shadowActivity.receiveResult(gallery, RESULT_CANCELED, null);
        assertNull(shadowActivity.getNextStartedActivityForResult());
        Uri picture = Uri.parse("content://media/7");
        shadowActivity.receiveResult(gallery, RESULT_OK, new Intent().setData(picture));
        crop = nextRequest(2);
        assertEquals(picture, crop.getData());
        // A 40×30 red PNG is written to the crop's output path to stand for the cropped image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream output = new FileOutputStream(((Uri) crop.getParcelableExtra(EXTRA_OUTPUT)).getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        File head = new File(activity.getExternalFilesDir(null), "head.jpg");
        // A cancelled crop writes no head.jpg and sends nothing. An OK crop writes head.jpg, whose
        // bottom-right pixel (39, 29) is red, and calls UploadHead with that name.
        shadowActivity.receiveResult(crop, RESULT_CANCELED, null);
        assertFalse(head.exists());
        assertTrue(unityMessages().isEmpty());
        shadowActivity.receiveResult(crop, RESULT_OK, null);
        assertEquals(Color.RED, BitmapFactory.decodeFile(head.getPath()).getPixel(39, 29));
        JSONObject call = luaCall(unityMessages().get(0));
        assertEquals("UploadHead", call.get("luaFun"));
        assertEquals("head.jpg", call.get("name"));
    }

    @Test public void storeAndBrowserOpenOrToast() {
        String url = "https://x.org/a";
        // With no handler, the app store call shows a toast and the browser call shows "NOT
        // DETECTED BROWSER"; neither starts an activity.
        activity.openAppStore();
        assertEquals(1, ShadowToast.shownToastCount());
        activity.openBrowser(url);
        assertEquals("NOT DETECTED BROWSER", ShadowToast.getTextOfLatestToast());
        assertNull(shadowActivity.getNextStartedActivity());
        // With only the web store URL resolvable, that URL opens. Once a market URL resolves too,
        // the market URL is preferred. No further toasts follow.
        String web = registerViewer("https://play.google.com/store/apps/details?id=" + PACKAGE);
        activity.openAppStore();
        assertEquals(web, startedUrl());
        String market = registerViewer("market://details?id=" + PACKAGE);
        activity.openAppStore();
        assertEquals(market, startedUrl());
        activity.openBrowser(registerViewer(url));
        assertEquals(url, startedUrl());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test public void deviceInfoAndExactAlarmsReachUnity() throws Exception {
        // Memory is now 1 GiB, but GetDeviceMemory still reports 4096.0, which is the 4 GiB from
        // start expressed as 4 × 1024 MiB.
        setTotalMemory(1L << 30);
        ShadowBuild.setModel("Pixel 9");
        assertEquals(List.of("Pixel 9", "Android", "15", "4096.0", "1.0"),
                List.of(activity.GetDevice(), activity.GetOS(), activity.GetOSVersion(),
                        activity.GetDeviceMemory(), activity.GetPkgVersion()));
        // Each check appends one message, so the second pass reads index 1.
        for (boolean can : new boolean[]{false, true}) {
            ShadowAlarmManager.setCanScheduleExactAlarms(can);
            activity.CheckSchudelePermission();
            String message = unityMessages().get(can ? 1 : 0);
            assertTrue(message, message.startsWith("InitSdk.JavaCBHandler: {"));
            // Substring 22 cuts the prefix through its colon; the leading space that remains is
            // skipped by JSON parsing.
            var result = new JSONObject(message.substring(22));
            assertEquals("SchedulePermissionResult", result.get("funcName"));
            assertEquals(can, result.get("result"));
            assertEquals(true, result.get("more14version"));
        }
    }

    /**
     * A fresh mutable HashMap is built on every call, because Map.of alone is immutable.
     */
    static Map<String, String> params() { return new HashMap<>(Map.of("k", "v")); }

    @Test public void sdkCallsReachLua() throws Exception {
        activity.Login(0, params());
        activity.ReLogin(1, params());
        activity.Exit(2);
        activity.Rcharge(3, params());
        activity.SkuDetail(4, params());
        activity.Bind("fb", 5, params());
        activity.Unbind("gp", 6, params());
        String[] functions = {"Login", "ReLogin", "Exit", "GoogleRcharge", "SkuDetail", "Bind", "Unbind"};
        // statusCode is the first argument as a string. Exit carries only luaFun and statusCode,
        // so its length is 2. Bind and Unbind add bingType, so theirs is 4. The rest add k, so
        // theirs is 3.
        for (int i = 0; i < 7; i++) {
            JSONObject call = luaCall(unityMessages().get(i));
            assertEquals(functions[i], call.get("luaFun"));
            assertEquals("" + i, call.get("statusCode"));
            assertEquals(i == 2 ? 2 : i > 4 ? 4 : 3, call.length());
            assertEquals(i == 2 ? null : "v", call.opt("k"));
            assertEquals(i == 5 ? "fb" : i == 6 ? "gp" : null, call.opt("bingType"));
        }
    }

    @Test public void exceptionAndBadLoginAreLogged() {
        // Clearing the log keeps only this test's lines.
        ShadowLog.clear();
        // An empty exception message and a "GOOGLE" login log nothing under TAG. "boom" logs at
        // INFO and "X" at ERROR, each checked as its level number followed by the text.
        activity.customCatchedException("");
        activity.customCatchedException("boom");
        activity.sqSDKLogin("GOOGLE");
        activity.sqSDKLogin("X");
        assertEquals(List.of(Log.INFO + "=====================customCatchedException  : boom",
                Log.ERROR + "=====================error  type  : X"),
                ShadowLog.getLogsForTag(MainActivity.TAG).stream().map(log -> log.type + log.msg).toList());
    }
}
