/*
 * Debug and error logging under one tag, always on.
 */
package com.elvator.gamecenter.utils;

import android.util.Log;

/**
 * SDK log, tag "ElvaTorSDK".
 */
public final class Logger {
    private static final String TAG = "ElvaTorSDK";

    private Logger() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
