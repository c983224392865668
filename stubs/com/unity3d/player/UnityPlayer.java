/*
 * Stand-in for the Unity engine's player view (com.unity3d.player, not served). It shows nothing;
 * UnitySendMessage writes each message that the Java side sends to the game's C# scripts to the
 * log, tag "Unity", as "gameObject.method: message".
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * No game object receives it here, unlike Unity, which calls that method on it.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }

    /** Shuts the player down: the view leaves its parent. */
    public void quit() {
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
