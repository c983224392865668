// Stand-in for Google Play Games v2 (not served): PlayGamesSdk, whose presence callers check by name.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    /** Nothing to set up in the stand-in. */
    public static void initialize(Context context) {
    }
}
