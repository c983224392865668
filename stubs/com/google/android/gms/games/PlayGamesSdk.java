// Stand-in for Google Play Games v2 (not served): PlayGamesSdk, whose presence callers check by name.
package com.google.android.gms.games;

/**
 * No initialize method here, unlike Play Games, where PlayGamesSdk.initialize must run first.
 */
public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }
}
