// Stand-in for Google Play Games v2 (not served): the current player, from the device's first
// Google account (id "g" + 20 digits of SHA-256 of the account name, name = part before '@').
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        String account = PlayGames.signedInAccount(activity);
        if (account == null) {
            return Tasks.forException(new IllegalStateException("not signed in to Play Games"));
        }
        // The id is derived from the account name here, whereas Play Games assigns player ids
        // itself.
        String digits = new BigInteger(1, PlayGames.sha256(account)).toString();
        String id = "g" + digits.substring(0, Math.min(20, digits.length()));
        int atSign = account.indexOf('@');
        return Tasks.forResult(new Player(id, atSign > 0 ? account.substring(0, atSign) : account));
    }
}
