/*
 * Starts a resumed MainActivity per test and changes display size, window insets, intents and
 * lifecycle state through Robolectric. After each change it reads the messages sent toward
 * UnityLog. JSON callbacks are flattened into sorted maps so key order doesn't matter. addTopNotch
 * pushes a display cutout and navigation bar into the window's insets controller, and
 * SafeAreaHelper results are read after that change.
 */
package com.seltarix.lastfurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.view.WindowInsets;
import android.widget.PopupWindow;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

/** MainActivity's screen, keyboard and notification jobs and SafeAreaHelper, with what Unity gets. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());

    /**
     * The looper is idled first so posted callbacks send their messages. Clearing ShadowLog makes
     * the next call return only newer messages, which the back-to-back assertions rely on.
     */
    List<String> unityMessages() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = UnityLog.messages();
        System.out.println(messages);
        ShadowLog.clear();
        return messages;
    }

    String callbackFields(String message) throws Exception {
        // The prefix is stripped before parsing. The TreeMap sorts keys, so the output reads in
        // the order funcName, newHeight, newWidth and so on, as the expected strings do.
        JSONObject json = new JSONObject(message.replace("InitSdk.JavaCBHandler: ", ""));
        Map<String, Object> sortedFields = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sortedFields.put(key, json.get(key));
        }
        return sortedFields.toString();
    }

    // a top notch 80 px high and width wide, and a 30 px navigation bar, into the window's insets
    void addTopNotch(int width) {
        display.setRealWidth(1080);
        display.setRealHeight(2400);
        ViewRootImpl viewRoot = activity.getWindow().getDecorView().getViewRootImpl();
        // The state is copied from the controller's current one, so only the cutout and navigation
        // bar source change.
        InsetsState insets = new InsetsState(viewRoot.getInsetsController().getState(), true);
        // The safe inset is 80 at the top. The bounding rect starts at x 9 and is width wide and
        // 80 high, so a width of 200 reports NotchWidth 200.
        insets.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(9, 0, 9 + width, 80), null, null));
        // The navigation bar frame runs from y 440 to 470, which is where the 30 px bottom inset
        // in the safe-area JSON comes from.
        insets.getOrCreateSource(9, WindowInsets.Type.navigationBars()).setFrame(0, 440, 320, 470);
        viewRoot.getInsetsController().onStateChanged(insets);
        // Drains the messages this inset change produces, so callers start from an empty list.
        unityMessages();
    }

    void resizeForKeyboard(PopupWindow popup, int displayHeight) {
        // Changing the display height and requesting layout on the popup's content makes the
        // keyboard measurement run again.
        display.setHeight(displayHeight);
        popup.getContentView().requestLayout();
    }

    @Test
    public void keyboardHeightGoesToUnityOnlyWhileResumed() {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // The asserted heights imply a reference height of 470: 270 reports 470 − 270 = 200, and
        // 470 reports 0.
        resizeForKeyboard(popup, 270);
        assertEquals(List.of("ElvaTorSDKEventHandler.SetKeyboardHeight: 200"), unityMessages());
        resizeForKeyboard(popup, 470);
        assertEquals(List.of("ElvaTorSDKEventHandler.SetKeyboardHeight: 0"), unityMessages());
        // After pause, a resize still triggers layout, but nothing is sent.
        controller.pause();
        resizeForKeyboard(popup, 300);
        assertEquals(List.of(), unityMessages());
        // Destroying the activity also dismisses the measuring popup.
        controller.stop().destroy();
        assertFalse(popup.isShowing());
    }

    @Test
    public void notificationTapSendsActionAndElvaMessage() {
        // The first intent has id 7 and elva=yes, so it sends both the OnAction and the message.
        // The second has elva=no and adds nothing.
        controller.newIntent(new Intent().putExtra("id", "7").putExtra("elva", "yes").putExtra("body", "hi"));
        controller.newIntent(new Intent().putExtra("elva", "no").putExtra("body", "x"));
        assertEquals(List.of("$Game.OnAction: 7", "ElvaTorSDKEventHandler.NewMessageArrived: hi"), unityMessages());
    }

    @Test
    public void screenResolutionAndNotchInfoGoToUnity() throws Exception {
        String resolution = "funcName=SetNewScreenResolution, left=0, littleWindow=false, ";
        display.setRealWidth(1080);
        display.setRealHeight(2400);
        // Without a cutout, only the resolution callback is sent; getNotchHeight adds no message.
        controller.configurationChange();
        activity.getNotchHeight();
        List<String> messages = unityMessages();
        assertEquals("{" + resolution + "newHeight=2400, newWidth=1080, top=0}", callbackFields(messages.get(0)));
        assertEquals(1, messages.size());

        // With the notch, newHeight becomes 2480, 80 above the real 2400, matching
        // topNotchHeight=80.
        addTopNotch(200);
        controller.configurationChange();
        activity.getNotchHeight();
        messages = unityMessages();
        assertEquals("{bottomNotchHeight=0, " + resolution + "newHeight=2480, newWidth=1080, top=0, topNotchHeight=80}",
                callbackFields(messages.get(0)));
        assertEquals("{NotchHeight=80, NotchPos=top, NotchWidth=200, funcName=NotchHeightInfo}", callbackFields(messages.get(1)));
        // With a 60 px wide notch, NotchHeight also reads 60, not the cutout's 80 px height.
        addTopNotch(60);
        activity.getNotchHeight();
        assertEquals("{NotchHeight=60, NotchPos=top, NotchWidth=60, funcName=NotchHeightInfo}", callbackFields(unityMessages().get(0)));
    }

    @Test
    public void safeAreaHelperReportsInsetsAndGoesFullScreen() {
        SafeAreaHelper safeArea = SafeAreaHelper.getInstance(activity);
        // Before any insets are injected, there is no navigation bar and the status bar height is
        // 24.
        assertFalse(safeArea.hasNavigationBar());
        assertEquals(0, safeArea.getNavigationBarHeight());
        assertEquals(24, safeArea.getStatusBarHeight());
        display.setWidth(1080);
        display.setHeight(2274);
        addTopNotch(200);
        assertTrue(safeArea.hasNavigationBar());
        // The navigation bar height reads 48 even though the injected frame is 30 high. The JSON
        // bottom inset uses the 30.
        assertEquals(48, safeArea.getNavigationBarHeight());
        assertEquals("{\"top\":80,\"bottom\":30,\"left\":0,\"right\":0,\"screenWidth\":1080,\"screenHeight\":2274}",
                safeArea.getSafeAreaInfoAsJson());
        // The usable area spans from the top inset, 80, down to 2274 − 30 = 2244.
        assertEquals(new Rect(0, 80, 1080, 2244), safeArea.getUsableScreenArea());
        assertTrue(activity.getWindow().decorFitsSystemWindows());
        // Going full screen turns off decorFitsSystemWindows, which was on until now.
        safeArea.setupFullScreenWithSafeArea();
        assertFalse(activity.getWindow().decorFitsSystemWindows());
    }
}
