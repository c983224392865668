/*
 * Tests ThirdStarPicSelection, which starts an ACTION_PICK intent on external images and passes
 * the result to an OnSelectImgCallbackListener. Results are injected through ShadowActivity, and
 * each callback is recorded as "who code uri".
 */
package com.elvator.gamecenter.thrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import com.seltarix.lastfurry.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PicTest {
    static final String IMAGE_URI = "content://media/external/images/media/7";
    List<String> received = new ArrayList<>();
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowActivity shadowActivity = shadowOf(activity);
    /**
     * getInstance is shared across the selections within a test, so each new selection replaces
     * the listener held from the previous one.
     */
    ThirdStarPicSelection selection = ThirdStarPicSelection.getInstance();

    ThirdStarPicSelection.OnSelectImgCallbackListener listener(String who) {
        // Code 0 comes with the picked URI and code 1 with a null URI on cancel, as the assertions
        // show.
        return (code, message, uri) -> received.add(who + " " + code + " " + uri);
    }

    ShadowActivity.IntentForResult picker() {
        // Taking the next started intent also removes it from the shadow's queue, so successive
        // picker() calls see successive selections.
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        return started;
    }

    @Test
    public void pickedUriOrCancelReachesListener() {
        // Both selections are answered in order, so listener A gets the picked URI and listener B
        // the cancel.
        selection.selectImage(activity, "Pick", 3, 600, listener("A"));
        shadowActivity.receiveResult(picker().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(IMAGE_URI)));
        selection.selectImage(activity, "Pick", 3, 600, listener("B"));
        shadowActivity.receiveResult(picker().intent, Activity.RESULT_CANCELED, null);
        assertEquals("[A 0 " + IMAGE_URI + ", B 1 null]", received.toString());
    }

    @Test
    public void secondSelectionTakesOverTheListener() {
        selection.selectImage(activity, "Pick", 3, 600, listener("A"));
        int firstRequest = picker().requestCode;
        // The second selection starts before the first has a result, so listener B replaces A.
        selection.selectAvatarPic(activity, 300, 300, 1, listener("B"));
        Intent secondIntent = picker().intent;
        // Robolectric routes by intent filter (both pickers look alike): hand the first result to the first fragment
        activity.getFragmentManager().getFragments().get(0).onActivityResult(firstRequest, Activity.RESULT_OK, new Intent().setData(Uri.parse(IMAGE_URI)));
        shadowActivity.receiveResult(secondIntent, Activity.RESULT_CANCELED, null);
        // Both results arrive at B: the first fragment's OK result and then the cancel. This shows
        // the latest listener receives every result.
        assertEquals("[B 0 " + IMAGE_URI + ", B 1 null]", received.toString());
    }
}
