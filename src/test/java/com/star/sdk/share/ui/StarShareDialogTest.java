/*
 * Robolectric tests for StarShareDialog: each builds a dialog on a fully set-up MainActivity,
 * shows it with share names and a listener that records clicked names in shared, then inspects the
 * icons of the latest shown dialog. ICON_IDS lists the four share icons first and the close icon
 * last, which iconsShown relies on when it checks only the first four.
 */
package com.star.sdk.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.elvator.gamecenter.sdk.R;
import com.seltarix.lastfurry.MainActivity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StarShareDialogTest {
    static final int[] ICON_IDS = {R.id.img_facebook, R.id.img_vk, R.id.img_tiktok, R.id.img_twitter, R.id.img_close};
    final List<String> shared = new ArrayList<>();

    StarShareDialog show(StarShareDialog shareDialog, String... names) {
        shareDialog.show(List.of(names), shared::add);
        // Idling the main looper runs posted work, so icons have sizes and visibility before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return shareDialog;
    }

    StarShareDialog newDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return new StarShareDialog(activity).builder().setCancelable(true);
    }

    @Test
    public void showDrawsPlaceholdersAndReportsClicks() {
        show(newDialog(), "facebook", "vk", "tiktok", "twitter");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Set<Integer> colours = new HashSet<>();
        for (int id : ICON_IDS) {
            ImageView icon = dialog.findViewById(id);
            // Every icon, close included, needs its own ColorDrawable colour, a laid-out size and
            // a one-word content description.
            colours.add(((ColorDrawable) icon.getDrawable()).getColor());
            assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
            assertTrue(icon.getContentDescription().toString().matches("\\w+"));
            if (id != R.id.img_close) {
                icon.performClick();
            }
        }
        assertEquals(5, colours.size());
        // Clicks report names in click order.
        assertEquals(List.of("facebook", "vk", "tiktok", "twitter"), shared);
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showHidesUnlistedIcons() {
        StarShareDialog shareDialog = show(newDialog(), "facebook", "nope", "vk");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The unknown "nope" is ignored; only facebook and vk show.
        assertEquals("true,true,false,false", iconsShown(dialog));
        // Showing the same dialog again with no names hides all four icons but keeps it open.
        show(shareDialog);
        assertEquals("false,false,false,false", iconsShown(dialog));
        assertTrue(dialog.isShowing());
    }

    static String iconsShown(Dialog dialog) {
        StringJoiner shown = new StringJoiner(",");
        for (int i = 0; i < 4; i++) {
            // isShown is false for a hidden view or one under a hidden parent.
            shown.add("" + dialog.findViewById(ICON_IDS[i]).isShown());
        }
        return shown.toString();
    }
}
