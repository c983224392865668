// Stand-in for Google Play Games v2 (not served): the PlayGames entry point. The signed-in player is
// the device's first Google account (AccountManager, type "com.google"); none = not authenticated.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    /** Name of the device's first Google account, or null when there is none. */
    static String signedInAccount(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            // Here the device's first Google account counts as the signed-in player; Play Games
            // keeps its own sign-in state.
            return accounts.length == 0 ? null : accounts[0].name;
        } catch (SecurityException e) {
            return null;
        }
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
