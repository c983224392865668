// Stand-in for Google Play Games v2 (not served): sign-in state and server-side access. The player is
// the device's first Google account; the server auth code is computed from the client id and it.
package com.google.android.gms.games;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInAccount(activity) != null));
    }

    /** Auth code "4/" + hex SHA-256(clientId + ":" + account); fails without account or client id. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        String account = PlayGames.signedInAccount(activity);
        if (account == null) {
            return Tasks.forException(new IllegalStateException("not signed in to Play Games"));
        }
        if (TextUtils.isEmpty(serverClientId)) {
            return Tasks.forException(new IllegalArgumentException("serverClientId is empty"));
        }
        // The code is computed locally here, with no network call, whereas Play Games returns a
        // code issued by Google's servers.
        StringBuilder code = new StringBuilder("4/");
        for (byte hashByte : PlayGames.sha256(serverClientId + ":" + account)) {
            code.append(String.format("%02x", hashByte & 0xff));
        }
        return Tasks.forResult(code.toString());
    }
}
