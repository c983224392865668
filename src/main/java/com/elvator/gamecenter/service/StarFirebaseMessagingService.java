/*
 * Firebase messaging service that logs each new registration token through Logger and then lets
 * the base class handle it.
 */
package com.elvator.gamecenter.service;

import com.elvator.gamecenter.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Base Firebase messaging service of the SDK; logs each new token.
 */
public class StarFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Logger.d("Firebase token: " + token);
        super.onNewToken(token);
    }
}
