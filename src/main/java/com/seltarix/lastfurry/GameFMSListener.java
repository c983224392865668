/*
 * Extends the base messaging service so that, after its own handling runs, a new push token and
 * data messages flagged with "elva" set to "yes" are passed as strings to Unity's
 * ElvaTorSDKEventHandler object through UnitySendMessage. Messages with a notification payload
 * also build an intent targeting MainActivity.
 */
package com.seltarix.lastfurry;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.elvator.gamecenter.service.StarFirebaseMessagingService;
import com.unity3d.player.UnityPlayer;

/**
 * Receives Firebase messages through the ElvaTor base service and forwards the new token and
 * flagged chat messages to Unity's ElvaTorSDKEventHandler object.
 */
public class GameFMSListener extends StarFirebaseMessagingService {
    public static final String TAG = "MainActivity";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("Firebase:newToken", token);
        // Unity is only messaged for non-null tokens.
        if(token != null) {
            UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "OnFireBaseTokenReceived", token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String elva = remoteMessage.getData().get("elva");
            // Only the exact lowercase value "yes" matches; a missing key gives null, equals
            // returns false, and nothing reaches Unity.
            if("yes".equals(elva)) {
                Log.i("AIHelpNewMessageArrived", remoteMessage.getData().get("body"));
                UnityPlayer.UnitySendMessage("ElvaTorSDKEventHandler", "NewMessageArrived",remoteMessage.getData().get("body"));
            }
        }

        Log.d(TAG, "--------------RemoteMessage: " + remoteMessage.getData());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            Intent intent = new Intent(this, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are cleared instead
            // of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // API 31+ requires an explicit mutability flag, so both branches pass FLAG_IMMUTABLE;
            // only the older branch adds FLAG_ONE_SHOT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12+ (API 31+)
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }else{
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
        }
    }
}
