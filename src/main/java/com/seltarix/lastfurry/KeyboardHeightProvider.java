/*
 * Reports soft-keyboard height changes to one observer, using an invisible popup window. The
 * constructor builds the popup and hooks its layout listener. start shows it once the activity's
 * content is attached, and every layout pass of the popup runs handleOnGlobalLayout, which derives
 * the height from the popup's visible frame. close detaches the observer and dismisses the popup.
 */
package com.seltarix.lastfurry;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard: a zero-width, full-height popup over the activity's content resizes
 * with the keyboard, and each layout pass compares its visible frame with the tallest frame seen
 * in the same orientation.
 */
public class KeyboardHeightProvider extends PopupWindow {
    private final Activity activity;
    private final View popupView;
    private final View parentView;
    private KeyboardHeightObserver observer;
    /**
     * Last reported height; only a change from it triggers the observer.
     */
    private int keyboardHeight = 0;
    /**
     * Tallest visible bottom seen in portrait. It is kept apart from landscape so that a rotation
     * does not read as a keyboard.
     */
    private int portraitBottom = 0;
    private int landscapeBottom = 0;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // ADJUST_RESIZE makes the popup's window shrink when the keyboard opens, which is what
        // moves its visible frame.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::handleOnGlobalLayout);
    }

    /** Shows the popup once the content view has a window token. */
    public void start() {
        // showAtLocation needs the content view's window token, which is null before the activity
        // is attached. Until then, start reposts itself to the view's queue.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        } else if (!isShowing()) {
            parentView.post(this::start);
        }
    }

    public void close() {
        // Cleared first, so layout passes caused by dismiss reach no observer.
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        int orientation = activity.getResources().getConfiguration().orientation;
        int fullBottom;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait with no keyboard, bottom 2000 sets portraitBottom to 2000 and the height
            // to 0; with the keyboard open, bottom 1200 gives a height of 800. If the keyboard is
            // already open at the first pass, the height reads 0 until a taller frame is seen.
            fullBottom = portraitBottom = Math.max(portraitBottom, rect.bottom);
        } else {
            fullBottom = landscapeBottom = Math.max(landscapeBottom, rect.bottom);
        }
        int height = fullBottom - rect.bottom;
        if (height != keyboardHeight) {
            keyboardHeight = height;
            if (observer != null) {
                observer.onKeyboardHeightChanged(height, orientation);
            }
        }
    }
}
