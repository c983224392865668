package com.seltarix.lastfurry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.*;
import android.widget.PopupWindow;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** MainActivity's screen, keyboard and notification jobs and SafeAreaHelper, with what Unity gets. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity a = c.get();
    ShadowDisplay d = shadowOf(a.getWindowManager().getDefaultDisplay());

    List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> m = UnityLog.messages();
        System.out.println(m);
        ShadowLog.clear();
        return m;
    }

    String cb(String m) throws Exception {
        JSONObject o = new JSONObject(m.replace("InitSdk.JavaCBHandler: ", ""));
        Map<String, Object> t = new TreeMap<>();
        for (Iterator<String> k = o.keys(); k.hasNext(); ) {
            String s = k.next();
            t.put(s, o.get(s));
        }
        return t.toString();
    }

    // a top notch 80 px high and w wide, and a 30 px navigation bar, into the window's insets
    void notch(int w) {
        d.setRealWidth(1080);
        d.setRealHeight(2400);
        ViewRootImpl r = a.getWindow().getDecorView().getViewRootImpl();
        InsetsState s = new InsetsState(r.getInsetsController().getState(), true);
        s.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(9, 0, 9 + w, 80), null, null));
        s.getOrCreateSource(9, WindowInsets.Type.navigationBars()).setFrame(0, 440, 320, 470);
        r.getInsetsController().onStateChanged(s);
        sent();
    }

    void keyboard(PopupWindow p, int h) {
        d.setHeight(h);
        p.getContentView().requestLayout();
    }

    @Test
    public void keyboardHeightGoesToUnityWhileResumed() {
        PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
        keyboard(p, 270);
        assertEquals(List.of("ElvaTorSDKEventHandler.SetKeyboardHeight: 200"), sent());
        keyboard(p, 470);
        assertEquals(List.of("ElvaTorSDKEventHandler.SetKeyboardHeight: 0"), sent());
        c.pause();
        keyboard(p, 300);
        assertEquals(List.of(), sent());
        c.stop().destroy();
        assertFalse(p.isShowing());
    }

    @Test
    public void notificationTap() {
        c.newIntent(new Intent().putExtra("id", "7").putExtra("elva", "yes").putExtra("body", "hi"));
        c.newIntent(new Intent().putExtra("elva", "no").putExtra("body", "x"));
        assertEquals(List.of("$Game.OnAction: 7", "ElvaTorSDKEventHandler.NewMessageArrived: hi"), sent());
    }

    @Test
    public void screenAndNotch() throws Exception {
        String s = "funcName=SetNewScreenResolution, left=0, littleWindow=false, ";
        d.setRealWidth(1080);
        d.setRealHeight(2400);
        c.configurationChange();
        a.getNotchHeight();
        List<String> m = sent();
        assertEquals("{" + s + "newHeight=2400, newWidth=1080, top=0}", cb(m.get(0)));
        assertEquals(1, m.size());

        notch(200);
        c.configurationChange();
        a.getNotchHeight();
        m = sent();
        assertEquals("{bottomNotchHeight=0, " + s + "newHeight=2480, newWidth=1080, top=0, topNotchHeight=80}", cb(m.get(0)));
        assertEquals("{NotchHeight=80, NotchPos=top, NotchWidth=200, funcName=NotchHeightInfo}", cb(m.get(1)));
        notch(60);
        a.getNotchHeight();
        assertEquals("{NotchHeight=60, NotchPos=top, NotchWidth=60, funcName=NotchHeightInfo}", cb(sent().get(0)));
    }

    @Test
    public void safeArea() {
        SafeAreaHelper h = SafeAreaHelper.getInstance(a);
        assertFalse(h.hasNavigationBar());
        assertEquals(0, h.getNavigationBarHeight());
        assertEquals(24, h.getStatusBarHeight());
        d.setWidth(1080);
        d.setHeight(2274);
        notch(200);
        assertTrue(h.hasNavigationBar());
        assertEquals(48, h.getNavigationBarHeight());
        assertEquals("{\"top\":80,\"bottom\":30,\"left\":0,\"right\":0,\"screenWidth\":1080,\"screenHeight\":2274}",
                h.getSafeAreaInfoAsJson());
        assertEquals(new Rect(0, 80, 1080, 2244), h.getUsableScreenArea());
        assertTrue(a.getWindow().decorFitsSystemWindows());
        h.setupFullScreenWithSafeArea();
        assertFalse(a.getWindow().decorFitsSystemWindows());
    }
}
