/*
 * Hosts the Unity game on Android and serves as its native bridge: Unity calls the public methods,
 * and answers go back through UnitySendMessage. Those answers are either plain strings sent to a
 * handler object, or JSON built by callUnityFunc and by the Login-style helpers. Lifecycle
 * callbacks keep an "online" flag in shared preferences and attach the keyboard height observer
 * only while the activity is resumed. Photo capture is a chain of permission and activity results:
 * a grant opens the camera or gallery, the chosen image goes to a square crop, and the cropped
 * file is saved as head.jpg before $Game is told about it. Screen and notch queries wait for
 * NotchFit callbacks and report to the object named by gameObjectName.
 */
package com.seltarix.lastfurry;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.elvator.gamecenter.unity.GameCenterActivity;
import com.unity3d.player.UnityPlayer;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unity host activity. It reports to Unity through UnitySendMessage to "$Game",
 * "ElvaTorSDKEventHandler" and gameObjectName.
 */
public class MainActivity extends GameCenterActivity implements KeyboardHeightObserver
{
    /**
     * Permission request codes, returned to onRequestPermissionsResult. They share the values 1 to
     * 3 with the activity request codes below, which does not clash because the two sets arrive in
     * different callbacks.
     */
    private static final int PERMISSIONS_CAMERA = 1;
    private static final int PERMISSIONS_GALLERY = 2;
    private static final int PERMISSIONS_STORAGE = 3;
    /**
     * Activity request codes for startActivityForResult, dispatched in onActivityResult. Camera
     * and gallery results both feed CropPhoto, and CROP_PHOTO leads to SavePhoto.
     */
    private static final int OPEN_GALLERY = 1;
    private static final int CROP_PHOTO = 2;
    private static final int OPEN_CAMERA = 3;
    public static final String TAG = "MainActivity";
    NotificationManager notificationManager;
    /**
     * Filled once in onCreate by getMemoryInfo and read later by GetDeviceMemory, so the reported
     * total is the value taken at creation.
     */
    private ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    /**
     * Where the camera is told to write its picture. It is set by openCamera and read when the
     * OPEN_CAMERA result arrives, so it must hold its value between those two calls.
     */
    private Uri mPhotoUri;
    /**
     * Output target of the crop step, set in CropPhoto and read by SavePhoto.
     */
    private Uri mCropPhotoUri;
    private String notchHeight = "";
    /**
     * Target object for every callUnityFunc message; if it were empty, those messages would be
     * dropped with only a log line.
     */
    private String gameObjectName = "InitSdk";
    /**
     * Written by onConfigurationChanged when a notch is present, and added to the screen height
     * that method reports.
     */
    private  int topNotchHeight = 0;
    private  int bottomNotchHeight = 0;
    private KeyboardHeightProvider mKeyboardHeightProvider;
    /**
     * Last notch size and position found by getNotchHeight. They keep their values across calls,
     * so a position the switch does not map leaves the earlier one in place.
     */
    private int NotchHeight = 0;
    private int NotchWidth = 0;
    private String NotchPos = "";

    protected void onCreate(Bundle savedInstanceState)
    {
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.d(TAG, "-----------onCreate-------------");

        FirebaseApp.initializeApp(this);

        Context context = getApplicationContext();
        String pkgName = context.getPackageName();
        getProcessName(android.os.Process.myPid());
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            String versionName = pi.versionName;
            if (versionName != null)
            {
                versionName.length();
            }
        }
        catch (Exception localException)
        {
            Log.e("VersionInfo", "Exception", localException);
        }

        // The memory snapshot is taken only here; GetDeviceMemory does not refresh it.
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);

        // The provider is created now, but start runs from a message posted to this thread's
        // queue, so it happens after onCreate has returned. close in onDestroy pairs with it.
        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        new Handler().post(() -> mKeyboardHeightProvider.start());
    }

    /**
     * Unity receives only the height in pixels, as a decimal string such as "840"; orientation is
     * used only for the log line.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        Log.i("", "onKeyboardHeightChanged in pixels: " + height + " " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
        UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler","SetKeyboardHeight",String.valueOf(height));

    }
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Attaches this activity as the keyboard observer, which onPause undoes, so height updates
     * reach Unity only while the activity is in the foreground.
     */
    protected void onResume()
    {
        super.onResume();

        mKeyboardHeightProvider.setKeyboardHeightObserver(this);

        // Marks the user online. commit writes synchronously, so the flag is stored before
        // onResume returns; onStop sets the same key to "no".
        SharedPreferences settings = getApplicationContext().getSharedPreferences("PlanetAntUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("online", "yes");
        editor.commit();
    }

    protected void onPause()
    {
        super.onPause();

        mKeyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    protected void onStop()
    {
        super.onStop();

        // Counterpart of onResume: same preferences file and key, set to "no" once the activity is
        // no longer visible.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("PlanetAntUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("online", "no");
        editor.commit();
    }

    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the provider started in onCreate; this runs after super.onDestroy.
        mKeyboardHeightProvider.close();
    }

    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Handles intents delivered to the running activity, such as a tapped notification. Two
     * independent checks run. An "id" extra goes to $Game.OnAction, and an "elva" extra equal to
     * "yes" forwards the "body" extra to NewMessageArrived. One intent can trigger both.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.i("Notification Content", "=======================onNewIntent=====================");

        if (intent.hasExtra("id"))
        {
            String id = intent.getStringExtra("id");
            UnityPlayer.UnitySendMessage("$Game", "OnAction", id);
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            for (String key : bundle.keySet())
            {
                // getString returns null for keys whose value is not a string, so such entries are
                // logged as null rather than failing.
                String value = bundle.getString(key);
                Log.i("Notification Content", "_____________________ Key=" + key + ", content=" + value);
            }

            // The "" defaults mean that a missing body still produces a NewMessageArrived message,
            // with an empty payload.
            String elva = bundle.getString("elva", "");
            String body = bundle.getString("body", "");
            if ("yes".equals(elva))
            {
                UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "NewMessageArrived", body);
            }
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline and trims it. trim strips every character at or
     * below U+0020, so the trailing NUL bytes of that file are removed along with spaces. Returns
     * null when the file cannot be read.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader =
                    new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Recomputes the screen size after a configuration change and reports it as
     * SetNewScreenResolution once NotchFit delivers notch data. left and top are the decor view's
     * position on screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        final Point outSize = new Point();
        View decorView = getWindow().getDecorView();
        // getRealSize counts the system bars, unlike getSize, so the numbers describe the whole
        // panel.
        getWindowManager().getDefaultDisplay().getRealSize(outSize);
        int[] location = new int[2];
        decorView.getLocationOnScreen(location);
        // not fullscreen means the game runs in a small window
        boolean littleWindow = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        final int screenWidthPx = outSize.x;
        final int screenHeightPx = outSize.y;
        Log.i("newConfig", "screenHeightPx:" + screenHeightPx + ",screenWidthPx" + screenWidthPx);
        final HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("left", location[0]);
        info.put("top", location[1]);
        info.put("littleWindow", littleWindow);
        // The callback reads outSize and info captured from this call; info already holds left,
        // top and littleWindow when the size keys are added.
        NotchFit.fit(this, NotchScreenType.TRANSLUCENT, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    topNotchHeight = notchProperty.getNotchHeight();
                    // With a notch the reported height grows by the notch height. A 1080x2400 real
                    // size with an 80 px notch gives newHeight 2480 and newWidth 1080, and
                    // bottomNotchHeight is sent with its current field value.
                    int newHeight = outSize.y + topNotchHeight;
                    info.put("newHeight", newHeight);
                    info.put("newWidth", screenWidthPx);
                    info.put("topNotchHeight", topNotchHeight);
                    info.put("bottomNotchHeight", bottomNotchHeight);
                    Log.i("====newScreenInfo===>", info.toString());
                    callUnityFunc("SetNewScreenResolution", info);
                    return;
                }
                // Without a notch the real size is reported unchanged, and the two notch keys are
                // left out.
                info.put("newHeight", screenHeightPx);
                info.put("newWidth", screenWidthPx);
                Log.i("====newScreenInfo===>", info.toString());
                callUnityFunc("SetNewScreenResolution", info);
            }
        });
    }

    /**
     * Only an unknown type has an effect, an error log line; the three named types reach a plain
     * break.
     */
    public void sqSDKLogin(String type)
    {
        switch (type)
        {
            case "GOOGLE":
                break;
            case "TWITTER":
                break;
            case "FACEBOOK":
                break;
            default:
                Log.e(TAG , "=====================error  type  : " + type);
                break;
        }
    }

    /**
     * Tries the market: scheme first, then the web page for the same package id. resolveActivity
     * checks that some app accepts the intent, so startActivity is only called when a handler
     * exists. With neither handler, a short toast is shown.
     */
    public void openAppStore() {


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "您没安装应用市场，连浏览器也没有", Toast.LENGTH_SHORT).show();
            }
        }
    }
 
    /**
     * Opens url in whatever app handles ACTION_VIEW for it. The URL is not checked to be a web
     * address, and a toast reports when no handler exists.
     */
    public void openBrowser(String url) {
 
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "NOT DETECTED BROWSER", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * From Android 13 (TIRAMISU) READ_EXTERNAL_STORAGE gives way to per-media permissions, so both
     * images and video must be granted for true. Earlier versions need only the read permission.
     */
    private boolean isHaveReadStorgePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return  PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) &&
                    PackageManager.PERMISSION_GRANTED ==
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            return  PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Asks for the same permission set that isHaveReadStorgePermission checks, so a full grant
     * makes that check pass.
     */
    private void requestReadStorgePermission(int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission(new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}, requestCode);
        } else {
            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Opens the gallery at once when read access is held. Otherwise the answer arrives in
     * onRequestPermissionsResult under PERMISSIONS_GALLERY, which opens the gallery on a grant.
     */
    public void requestOpenGallery() {
        if (isHaveReadStorgePermission()){
            openGallery();
        }else {
            requestReadStorgePermission(PERMISSIONS_GALLERY);
        }
    }

    /**
     * Needs camera and read access together. When both are held the camera opens directly.
     * Otherwise one request lists camera first and the read permissions after it, and the
     * PERMISSIONS_CAMERA result decides whether the camera opens.
     */
    public void requestOpenCamera() {

        boolean haveCameraPermission = PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        boolean haveReadStorgePermission = isHaveReadStorgePermission();
        if (haveCameraPermission && haveReadStorgePermission){
            openCamera();
            return;
        }

        boolean cameraJudge = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        boolean readStorgeJudge = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            readStorgeJudge =
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO);
        }else {
            readStorgeJudge =
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (cameraJudge && readStorgeJudge)
        {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                requestPermission(
                        new String[] {Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}
                        , PERMISSIONS_CAMERA);
            }else {
                requestPermission(new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CAMERA);
            }

        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                requestPermission(
                        new String[] {Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}
                        , PERMISSIONS_CAMERA);
            }else {
                requestPermission(new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CAMERA);
            }

        }
    }

    /**
     * When access is already held, reports "Storage" through PermissionGrantedHandle without any
     * dialog. Otherwise the answer goes to the PERMISSIONS_STORAGE case. Before Android 13 the
     * write permission is checked; from 13 the media read permissions take its place.
     */
    public void requestStorage()
    {
        boolean checkPMS = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            checkPMS = isHaveReadStorgePermission();
        }else {
            checkPMS = PackageManager.PERMISSION_GRANTED == ContextCompat
                    .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkPMS)
        {
            PermissionGrantedHandle("Storage");
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            requestReadStorgePermission(PERMISSIONS_STORAGE);
        }else {
            requestPermission(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_STORAGE);
        }
    }

    /**
     * Unity gets the answer as the string "true" or "false" via CheckCameraPermission, not as a
     * return value.
     */
    public void canAccessCamera()
    {
        boolean haveCameraPermission = PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (haveCameraPermission)
        {
            UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "CheckCameraPermission", "true");
        }
        else
        {
            UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "CheckCameraPermission", "false");
        }
    }

    /**
     * Unlike canAccessCamera and canAccessStorage, this returns the answer directly to the caller.
     */
    public boolean canAccessGallery(){
        return isHaveReadStorgePermission();
    }

    /**
     * From Android 13 write access counts as granted, so only the media read permissions decide.
     * The result goes to CheckPermission as "true" or "false".
     */
    public void canAccessStorage()
    {
        boolean haveReadStorgePermission = isHaveReadStorgePermission();

        boolean haveWriteStorgePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            haveWriteStorgePermission = true;
        }else {
            haveWriteStorgePermission = PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (haveReadStorgePermission && haveWriteStorgePermission)
        {
            UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "CheckPermission", "true");
        }
        else
        {
            UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "CheckPermission", "false");
        }
    }

    private void requestPermission(String[] permissions, int requestCode)
    {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Routes each request code back to its action. An empty grantResults array, as on an
     * interrupted request, fails the length checks and takes the denied path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case PERMISSIONS_CAMERA:
            {
                // Only the first two results are read; in the arrays built by requestOpenCamera
                // these are camera and the first storage or media permission.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    openCamera();
                }
                else
                {
                    PermissionDeniedHandle("camera");
                }
                break;
            }
            case PERMISSIONS_GALLERY:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openGallery();
                }
                else
                {
                    PermissionDeniedHandle("gallery");
                }
                break;
            }
            case PERMISSIONS_STORAGE:
            {
                // Only the first result is read. It is the write permission before Android 13, and
                // READ_MEDIA_IMAGES from 13.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    PermissionGrantedHandle("Storage");
                }
                else
                {
                    PermissionDeniedHandle("Storage");
                }
                break;
            }
        }
    }

    /**
     * Drives the photo chain: a camera or gallery result goes to CropPhoto, and the crop result
     * goes to SavePhoto. Any result other than RESULT_OK, such as a cancel, stops the chain at
     * that step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case OPEN_CAMERA:
                // The image is read from the file that openCamera named in mPhotoUri, not from the
                // result intent.
                CropPhoto(mPhotoUri);
                break;
            case OPEN_GALLERY:
                // The gallery pick comes back as the result intent's data URI.
                CropPhoto(data.getData());
                break;
            case CROP_PHOTO:
                SavePhoto();
                break;
        }
    }

    /**
     * Recreates an empty temp.png in the app's external files directory and passes its URI as
     * EXTRA_OUTPUT. The read and write grants let the camera app write into it.
     */
    private void openCamera()
    {
        File temp = CreateFile("temp.png");
        mPhotoUri = GetUri(temp);
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(photoIntent, OPEN_CAMERA);
    }

    /**
     * Picks from the external images collection, limited to image types; the result arrives as
     * OPEN_GALLERY.
     */
    private void openGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, OPEN_GALLERY);
    }

    /**
     * The log call is posted to the UI thread, and an empty message is skipped.
     */
    public void customCatchedException(String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!"".equals(msg)) {
                    Log.i(TAG, "=====================customCatchedException  : " + msg);
                }
            }
        });
    }

    /**
     * Adds statusCode and luaFun to the caller's map in place, then sends the whole map as one
     * JSON string to $Game.JavaCallLua. With code 0 the map gains "statusCode":"0" and
     * "luaFun":"Login"; an existing key of either name is overwritten.
     */
    public void Login(int code, Map<String, String> jsonMap)
    {
        jsonMap.put("statusCode", String.valueOf(code));
        jsonMap.put("luaFun", "Login");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        Log.i(TAG, "-----login-----JSONObject-------------" + jsonString);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }
    /**
     * Same shape as Login, with luaFun set to ReLogin.
     */
    public void ReLogin(int code, Map<String, String> jsonMap)
    {
        jsonMap.put("statusCode", String.valueOf(code));
        jsonMap.put("luaFun", "ReLogin");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        Log.i(TAG, "------reLogin----JSONObject-------------" + jsonString);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }

    /**
     * Builds its own map, so the JSON carries only statusCode and luaFun "Exit".
     */
    public void Exit(int code)
    {
        Map<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("statusCode", String.valueOf(code));
        jsonMap.put("luaFun", "Exit");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }
    /**
     * Same shape as Login, but the luaFun value is GoogleRcharge rather than the method name.
     */
    public void Rcharge(int code, Map<String, String> jsonMap)
    {
        jsonMap.put("statusCode", String.valueOf(code));
        jsonMap.put("luaFun", "GoogleRcharge");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        Log.i(TAG, "-----login-----JSONObject-------------" + jsonString);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }
    /**
     * Same shape as Login, with luaFun set to SkuDetail.
     */
    public void SkuDetail(int code, Map<String, String> jsonMap)
    {
        jsonMap.put("statusCode", String.valueOf(code));
        jsonMap.put("luaFun", "SkuDetail");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        Log.i(TAG, "-----login-----JSONObject-------------" + jsonString);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }
    /**
     * The binding type goes under the key spelled "bingType", the same spelling Unbind uses,
     * alongside statusCode and luaFun.
     */
    public void Bind(String bindType, int code, Map<String, String> jsonMap) {

        jsonMap.put("bingType", bindType);
        jsonMap.put("statusCode", String.valueOf(code));
        jsonMap.put("luaFun", "Bind");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }

    public void Unbind(String bindType, int code, Map<String, String> jsonMap) {
        jsonMap.put("bingType", bindType);
        jsonMap.put("statusCode", String.valueOf(code));
        jsonMap.put("luaFun", "Unbind");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }

    /**
     * Sent after SavePhoto writes head.jpg. The JSON gives the file name but not its folder.
     */
    public void UploadHead()
    {
        Map<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("name", "head.jpg");
        jsonMap.put("luaFun", "UploadHead");
        JSONObject jsObject = new JSONObject(jsonMap);
        String jsonString = jsObject.toString();
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonString);
    }

    /**
     * msg names the failed request; this activity passes "camera", "gallery" or "Storage".
     */
    public void PermissionDeniedHandle(String msg)
    {
        UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "PermissionRequestFail", msg);
    }

    public void PermissionGrantedHandle(String msg)
    {
        UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "PermissionRequestSuccess", msg);
    }

    /**
     * Returns Build.MODEL, or "" if reading it throws.
     */
    public String GetDevice()
    {
        String str = "";
        try
        {
            str = Build.MODEL;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    public String GetOS()
    {
        return "Android";
    }

    public String GetOSVersion()
    {
        String str = "";
        try
        {
            str = Build.VERSION.RELEASE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Converts totalMem from bytes to megabytes as a double string: 4294967296 / 1048576 gives
     * "4096.0". It uses the snapshot taken in onCreate.
     */
    public String GetDeviceMemory()
    {
        String str = "";
        try
        {
            str = Double.toString(mi.totalMem * 1.0d / (1024 * 1024));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public String GetPkgVersion()
    {
        String versionName = "";
        PackageManager pm = this.getPackageManager();
        try
        {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Requests a square crop through the crop intent action, with a 300x300 image written into
     * tempHeadCrop.jpg. return-data false asks the crop app to write to EXTRA_OUTPUT instead of
     * returning the bitmap in the result. The result arrives as CROP_PHOTO.
     */
    private void CropPhoto(Uri uri)
    {
        File cropFile = CreateFile("tempHeadCrop.jpg");
        mCropPhotoUri = Uri.fromFile(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropPhotoUri);
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Deletes any file of that name and creates an empty one in the app's external files
     * directory, so an earlier image is not picked up by the next step. IO errors are only
     * printed, and the File is returned either way.
     */
    private File CreateFile(String fileName)
    {
        File f = new File(this.getExternalFilesDir(null), fileName);
        try
        {
            if (f.exists())
            {
                f.delete();
            }
            f.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Decodes the cropped image, writes it to head.jpg in the app's external files directory, then
     * calls UploadHead. If decoding yields null, nothing is written and UploadHead is not called.
     * A crop URI that cannot be opened ends the method through the outer catch.
     */
    private void SavePhoto()
    {
        Bitmap bitMap = null;
        try
        {
            bitMap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(mCropPhotoUri));
            String fileName;
            FileOutputStream outStream = null;
            try
            {
                String path = this.getExternalFilesDir(null).toString();
                File file = new File(path);
                if (!file.exists())
                {
                    file.mkdirs();
                }
                fileName = path + "/head.jpg";
                outStream = new FileOutputStream(fileName);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            if (bitMap != null)
            {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                try
                {
                    outStream.flush();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    outStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                UploadHead();
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
    }

    private Uri GetUri(File file)
    {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        else
        {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Runs on the UI thread because NotchFit works on the activity's window, and applyNotch is
     * called before fit. NotchHeightInfo is sent only when a notch is present, so a device without
     * one gets no message.
     */
    public void getNotchHeight(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String BRAND = Build.BRAND.toLowerCase();
                Log.i(TAG, "onPostCreate: Device Brand" + BRAND);
                NotchFit.applyNotch(MainActivity.this,true);
                NotchFit.fit(MainActivity.this, NotchScreenType.TRANSLUCENT, new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        if (notchProperty.isNotchEnable()) {
                            NotchHeight = notchProperty.getNotchHeight();
                            NotchWidth = notchProperty.getNotchWidth();

                            // The height is clamped to the smaller of the two sizes: height 120
                            // with width 90 gives NotchHeight 90, and NotchWidth stays 90.
                            if(notchProperty.getNotchWidth() < NotchHeight){
                                NotchHeight = notchProperty.getNotchWidth();
                            }

                            // Only TOP, LEFT and RIGHT map to a string; any other position keeps
                            // the previous NotchPos, which is "" on the first call.
                            switch (notchProperty.getNotchPosition()) {
                                case TOP:
                                    NotchPos = "top";
                                    break;
                                case LEFT:
                                    NotchPos = "left";
                                    break;
                                case RIGHT:
                                    NotchPos = "right";
                                    break;
                                default:
                                    break;
                            }
                            
				            Log.i("topNotchHeight: ===>",String.valueOf(NotchHeight));
                            Log.i("topNotchWidth: ===>",String.valueOf(NotchWidth));
                            Log.i("topNotchPos: ===>",NotchPos);

                            HashMap<String, Object> args = new HashMap<String, Object>();

                            args.put("NotchHeight", NotchHeight);
                            args.put("NotchWidth", NotchWidth);
                            args.put("NotchPos", NotchPos);
                            callUnityFunc("NotchHeightInfo", args);
                        }
                    }

                });
            }

        });
    }

    /**
     * Reports whether exact alarms may be scheduled. more14version is true from Android 14
     * (UPSIDE_DOWN_CAKE); below Android 12 the result is true and more14version false.
     */
    public void CheckSchudelePermission() {
        // before Android 12 exact alarms need no special permission
        boolean canScheduleExactAlarms = true;
        boolean more14version = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager manager = ContextCompat.getSystemService(getBaseContext(), AlarmManager.class);
            // canScheduleExactAlarms exists only from Android 12, which the version check guards.
            canScheduleExactAlarms = manager.canScheduleExactAlarms();
            more14version = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        }
        HashMap<String, Object> args = new HashMap<>();
        args.put("result", canScheduleExactAlarms);
        args.put("more14version", more14version);
        callUnityFunc("SchedulePermissionResult", args);
    }

    /**
     * Puts a funcName key and every args entry into one JSON object and sends it to
     * gameObjectName.JavaCBHandler. On Android 13 with exact alarms allowed,
     * CheckSchudelePermission sends funcName SchedulePermissionResult, result true and
     * more14version false. An args key named funcName replaces the first entry. A failing put is
     * printed, and the partly filled object is still sent.
     */
    public void callUnityFunc(String funcName, HashMap<String, Object> args) {
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.i(TAG, "gameObject is null,no listener is Ready!!!");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("funcName", funcName);

            for(Map.Entry<String,Object> entry : args.entrySet()){
                jsonObject.put(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String unityFuncName = "JavaCBHandler";
        UnityPlayer.UnitySendMessage(gameObjectName, unityFuncName, jsonObject.toString());
    }

    /**
     * These entry points have empty bodies: calling any of them does nothing and sends nothing
     * back to Unity.
     */
    public void exitLogin() {}

    public void getSkuDetail(int flagNum, String itemType) {}

    public void BindPlatform(String bindType) {}

    public void gusetLogin() {}

    public void autoLogin() {}

    public void trackGameEvent(String event, String acction, String label) {}

    public void UnbindPlatform(String bindType) {}

    public void requestOpenLink(String data) {}

    public void sdkFacebookShare() {}

    public void requestSDKUserProfile() {}

    public void requestSDKFAQView() {}

    public void requestSDKGMChat() {}

    public void startSDKLoginView() {}

    public void setLocalLanguage(String languageCode) {}

    public void requestSDKRcharge(final String orderID, final String amount, final String currency, final String serverId, final String roleName, final String roleId, final String goodsId, int goodsCount) {}

    public void reportServerCode(String serverId, String serverName, String roleId) {}

    public void reportRoleLevel(String lv) {}
}
