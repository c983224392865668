/*
 * Static helpers that read the application's meta-data from the manifest and test whether a class
 * can be loaded.
 */
package com.elvator.gamecenter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Small helpers: manifest meta-data and class presence.
 */
public final class ElvaTorUtil {

    private ElvaTorUtil() {
    }

    /** The application's meta-data value as a string, or "" when absent. */
    public static String readMetaDataFromApplication(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An app with no meta-data at all has a null bundle; it is treated like a missing key.
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf turns numbers and booleans into text, so a meta-data value of true
            // reads as "true"; a missing key gives "".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("meta-data " + key + ": " + e.getMessage());
            return "";
        }
    }

    public static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
