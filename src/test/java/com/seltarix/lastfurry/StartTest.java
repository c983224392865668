/*
 * Steps MainActivity through create, start and resume, then through pause, stop and destroy. It
 * checks that the "online" value in the PlanetAntUserInfo preferences reads "yes" while resumed
 * and "no" afterwards, and prints the values along the way.
 */
package com.seltarix.lastfurry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: Android (Robolectric) runs MainActivity through its life; prints what Unity got. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAndTracksOnline() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.create().start().resume().get();
        // Idling runs any work posted during start-up before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Mode 0 is MODE_PRIVATE, the same file the activity writes to.
        SharedPreferences prefs = activity.getSharedPreferences("PlanetAntUserInfo", 0);
        System.out.println("Unity messages: " + UnityLog.messages());
        System.out.println("online after resume: " + prefs.getString("online", null));
        assertEquals("yes", prefs.getString("online", null));

        // The whole teardown runs before the check, so the test shows only that "no" is written
        // somewhere between pause and destroy.
        controller.pause().stop().destroy();
        System.out.println("online after stop: " + prefs.getString("online", null));
        assertEquals("no", prefs.getString("online", null));
    }
}
