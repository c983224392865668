/*
 * Stand-in for the NotchFit library (not served). The notch comes from the window's DisplayCutout:
 * its side is the first of top, left, right, bottom with a safe inset, its height that inset, its
 * width the bounding rect's extent along that side. No cutout means the notch is not enabled.
 */
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchPosition;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public final class NotchFit {
    private NotchFit() {}

    public static void fit(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            int[] sides = {cutout.getSafeInsetTop(), cutout.getSafeInsetLeft(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()};
            Rect[] rects = {cutout.getBoundingRectTop(), cutout.getBoundingRectLeft(), cutout.getBoundingRectRight(), cutout.getBoundingRectBottom()};
            for (int i = 0; i < sides.length; i++) {
                if (sides[i] > 0) {
                    int width = i == 0 || i == 3 ? rects[i].width() : rects[i].height();
                    callBack.onNotchReady(new NotchProperty(true, sides[i], width, NotchPosition.values()[i]));
                    return;
                }
            }
        }
        callBack.onNotchReady(new NotchProperty(false, 0, 0, null));
    }

    /** Lets the window lay out into the cutout area (or keeps it out). */
    public static void applyNotch(Activity activity, boolean apply) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = apply ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(attributes);
    }
}
