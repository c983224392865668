/*
 * Feeds GameFMSListener the callbacks a messaging service gets, using a new token and
 * RemoteMessages built in the test. It checks what reaches UnityLog and the Android log. Only
 * messages whose data has elva=yes are forwarded as NewMessageArrived; notification payloads are
 * logged instead.
 */
package com.seltarix.lastfurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameFMSListenerTest {
    static final String EVENT_HANDLER = "ElvaTorSDKEventHandler.";

    static GameFMSListener startListener() {
        // setupService creates the service and runs its onCreate before the callbacks are called
        // directly.
        return Robolectric.setupService(GameFMSListener.class);
    }

    /**
     * The arguments alternate key, value. An odd count makes the last key read past the end of the
     * array.
     */
    static RemoteMessage dataMessage(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("1@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void newTokenGoesToUnity() {
        startListener().onNewToken("tok-1");
        assertEquals(List.of(EVENT_HANDLER + "OnFireBaseTokenReceived: tok-1"), UnityLog.messages());
    }

    @Test
    public void elvaMessageGoesToUnity() {
        startListener().onMessageReceived(dataMessage("elva", "yes", "body", "hello"));
        assertEquals(List.of(EVENT_HANDLER + "NewMessageArrived: hello"), UnityLog.messages());
    }

    @Test
    public void onlyElvaYesIsForwardedAndNotificationRuns() {
        GameFMSListener listener = startListener();
        // A message with no elva key and one with elva=no both stay out of UnityLog.
        listener.onMessageReceived(dataMessage("body", "a"));
        listener.onMessageReceived(dataMessage("elva", "no", "body", "b"));
        Bundle notification = new Bundle();
        // The message is built from a raw Bundle so that it carries notification fields. The
        // listener logs their body "Note" under the MainActivity tag.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Note");
        notification.putString("from", "1");
        listener.onMessageReceived(new RemoteMessage(notification));
        assertEquals(List.of(), UnityLog.messages());
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("Message Notification Body: Note")));
    }
}
