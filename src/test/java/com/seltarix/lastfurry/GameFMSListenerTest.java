package com.seltarix.lastfurry;

import static org.junit.Assert.*;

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
    static final String H = "ElvaTorSDKEventHandler.";

    static GameFMSListener svc() {
        return Robolectric.setupService(GameFMSListener.class);
    }

    static RemoteMessage data(String... kv) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("1@fcm.googleapis.com");
        for (int i = 0; i < kv.length; i += 2) b.addData(kv[i], kv[i + 1]);
        return b.build();
    }

    @Test
    public void newTokenGoesToUnity() {
        svc().onNewToken("tok-1");
        assertEquals(List.of(H + "OnFireBaseTokenReceived: tok-1"), UnityLog.messages());
    }

    @Test
    public void elvaMessageGoesToUnity() {
        svc().onMessageReceived(data("elva", "yes", "body", "hello"));
        assertEquals(List.of(H + "NewMessageArrived: hello"), UnityLog.messages());
    }

    @Test
    public void onlyElvaYesIsForwardedAndNotificationRuns() {
        GameFMSListener s = svc();
        s.onMessageReceived(data("body", "a"));
        s.onMessageReceived(data("elva", "no", "body", "b"));
        Bundle n = new Bundle();
        n.putString("gcm.n.e", "1");
        n.putString("gcm.n.body", "Note");
        n.putString("from", "1");
        s.onMessageReceived(new RemoteMessage(n));
        assertEquals(List.of(), UnityLog.messages());
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("Message Notification Body: Note")));
    }
}
