package com.seltarix.lastfurry;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Unity에서 Safe Area 정보를 얻기 위한 헬퍼 클래스
 * iOS의 Screen.safeArea와 유사한 기능을 제공
 */
public class SafeAreaHelper {
    
    /**
     * One shared instance, created lazily without synchronization. It holds the Activity most
     * recently passed to getInstance.
     */
    private static SafeAreaHelper instance;
    private Activity activity;
    
    /**
     * Safe Area 정보를 담는 클래스
     */
    public static class SafeAreaInfo {
        public int top;
        public int bottom;
        public int left;
        public int right;
        public int screenWidth;
        public int screenHeight;
        
        @Override
        public String toString() {
            return String.format("SafeAreaInfo{top=%d, bottom=%d, left=%d, right=%d, screenWidth=%d, screenHeight=%d}", 
                top, bottom, left, right, screenWidth, screenHeight);
        }
    }
    
    /**
     * 싱글톤 인스턴스 가져오기
     * @param context Activity context
     * @return SafeAreaHelper 인스턴스
     */
    public static SafeAreaHelper getInstance(Activity context) {
        if (instance == null) {
            instance = new SafeAreaHelper(context);
        }
        // This rebinds on every call, so a recreated Activity replaces the stale one instead of
        // keeping the first.
        instance.activity = context;
        return instance;
    }
    
    private SafeAreaHelper(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * 현재 기기의 Safe Area 정보를 가져옵니다.
     * @return SafeAreaInfo 객체
     */
    public SafeAreaInfo getSafeAreaInfo() {
        // Every call builds a new object. All values are in pixels.
        SafeAreaInfo info = new SafeAreaInfo();
        
        // 화면 크기 정보
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the app area, which can be shorter than the physical display.
        // hasNavigationBar relies on that gap.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        info.screenWidth = displayMetrics.widthPixels;
        info.screenHeight = displayMetrics.heightPixels;
        
        // Safe Area 정보
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9+ (API 28+)에서 WindowInsets 사용
            getSafeAreaFromWindowInsets(info);
        } else {
            // 이전 버전에서는 기본값 사용
            getSafeAreaLegacy(info);
        }
        
        return info;
    }
    
    /**
     * WindowInsets를 사용하여 Safe Area 정보 가져오기 (Android 9+)
     */
    private void getSafeAreaFromWindowInsets(SafeAreaInfo info) {
        // This repeats the caller's check so the API 28 calls stay guarded if the method is called
        // from elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = activity.getWindow().getDecorView();
            // This is null before the decor view is attached. The resource-based legacy values are
            // used then.
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            
            if (windowInsets != null) {
                // 시스템 바 정보 (상태바, 네비게이션 바)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+ (API 30+)에서는 새로운 방식 사용
                    info.top = windowInsets.getInsets(WindowInsets.Type.systemBars()).top;
                    // systemBars covers the status and navigation bars but not the cutout, which
                    // is merged below.
                    info.bottom = windowInsets.getInsets(WindowInsets.Type.systemBars()).bottom;
                    info.left = windowInsets.getInsets(WindowInsets.Type.systemBars()).left;
                    info.right = windowInsets.getInsets(WindowInsets.Type.systemBars()).right;
                } else {
                    // Android 9-10 (API 28-29)에서는 기존 방식 사용
                    info.top = windowInsets.getSystemWindowInsetTop();
                    info.bottom = windowInsets.getSystemWindowInsetBottom();
                    info.left = windowInsets.getSystemWindowInsetLeft();
                    info.right = windowInsets.getSystemWindowInsetRight();
                }
                
                // Display Cutout 정보 (노치, 펀치홀 등) - Android 9+ (API 28+)
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    int cutoutTop = cutout.getSafeInsetTop();
                    int cutoutBottom = cutout.getSafeInsetBottom();
                    int cutoutLeft = cutout.getSafeInsetLeft();
                    int cutoutRight = cutout.getSafeInsetRight();
                    
                    // 더 큰 값 사용 (시스템 바 vs 노치)
                    info.top = Math.max(info.top, cutoutTop);
                    info.bottom = Math.max(info.bottom, cutoutBottom);
                    info.left = Math.max(info.left, cutoutLeft);
                    info.right = Math.max(info.right, cutoutRight);
                }
            } else {
                // windowInsets이 null인 경우 기본값 사용
                getSafeAreaLegacy(info);
            }
        }
    }
    
    /**
     * 이전 버전에서 Safe Area 정보 가져오기
     */
    private void getSafeAreaLegacy(SafeAreaInfo info) {
        // 상태바 높이 (기본값)
        info.top = getStatusBarHeight();
        // 네비게이션 바 높이 (기본값)
        info.bottom = getNavigationBarHeight();
        // The legacy path assumes no side insets.
        info.left = 0;
        info.right = 0;
    }
    
    /**
     * 상태바 높이 가져오기
     */
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the name is not found, so the height stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * 네비게이션 바 높이 가져오기
     */
    public int getNavigationBarHeight() {
        int result = 0;
        // Bar height counts only when the real display is taller than the app area.
        if (hasNavigationBar()) {
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
    
    /**
     * 네비게이션 바가 있는지 확인
     */
    public boolean hasNavigationBar() {
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int appHeight = displayMetrics.heightPixels;
        
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        
        // Only heights are compared, so a bar that takes width instead of height gives false. For
        // example, real 2400 vs reported 2280 gives true.
        return realHeight > appHeight;
    }
    
    /**
     * Safe Area 영역을 제외한 사용 가능한 화면 영역 계산
     * @return Rect 객체 (상하좌우 여백 정보)
     */
    public Rect getUsableScreenArea() {
        SafeAreaInfo info = getSafeAreaInfo();
        // Rect takes left, top, right and bottom edges. For example, width 1080, right 0, height
        // 2400 and bottom 126 give right edge 1080 and bottom edge 2274.
        return new Rect(info.left, info.top, 
                       info.screenWidth - info.right, 
                       info.screenHeight - info.bottom);
    }
    
    /**
     * Unity에서 호출하기 쉬운 JSON 형태로 Safe Area 정보 반환
     * @return JSON 문자열
     */
    public String getSafeAreaInfoAsJson() {
        SafeAreaInfo info = getSafeAreaInfo();
        // Every field is an int formatted with %d, so nothing in the string needs escaping.
        return String.format("{\"top\":%d,\"bottom\":%d,\"left\":%d,\"right\":%d,\"screenWidth\":%d,\"screenHeight\":%d}",
            info.top, info.bottom, info.left, info.right, info.screenWidth, info.screenHeight);
    }
    
    /**
     * Unity에서 호출할 수 있도록 전체화면 설정
     */
    public void setupFullScreenWithSafeArea() {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        
        // On API 30+ only decor fitting is turned off and the bars stay visible. The older flags
        // also hide the status and navigation bars in sticky immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API 30+)
            window.setDecorFitsSystemWindows(false);
        } else {
            // Android 10 이하
            decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }
}
