/*
 * Debug logging under the StarShare tag, with no debug switch.
 */
package com.star.sdk.share.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "StarShare";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
