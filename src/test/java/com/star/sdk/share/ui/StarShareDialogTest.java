package com.star.sdk.share.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.elvator.gamecenter.sdk.R;
import com.seltarix.lastfurry.MainActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StarShareDialogTest {
    static final int[] IDS = {R.id.img_facebook, R.id.img_vk, R.id.img_tiktok, R.id.img_twitter, R.id.img_close};
    final List<String> got = new ArrayList<>();

    StarShareDialog show(StarShareDialog d, String... names) {
        d.show(List.of(names), got::add);
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    StarShareDialog dialog() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        return new StarShareDialog(a).builder().setCancelable(true);
    }

    @Test
    public void showsPlaceholdersAndClicks() {
        show(dialog(), "facebook", "vk", "tiktok", "twitter");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        Set<Integer> colours = new HashSet<>();
        for (int id : IDS) {
            ImageView v = d.findViewById(id);
            colours.add(((ColorDrawable) v.getDrawable()).getColor());
            assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(v.getContentDescription().toString().matches("\\w+"));
            if (id != R.id.img_close) v.performClick();
        }
        assertEquals(5, colours.size());
        assertEquals(List.of("facebook", "vk", "tiktok", "twitter"), got);
        d.findViewById(R.id.img_close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void onlyListedIconsShow() {
        StarShareDialog s = show(dialog(), "facebook", "nope", "vk");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("true,true,false,false", vis(d));
        show(s);
        assertEquals("false,false,false,false", vis(d));
        assertTrue(d.isShowing());
    }

    static String vis(Dialog d) {
        StringJoiner j = new StringJoiner(",");
        for (int i = 0; i < 4; i++) j.add("" + d.findViewById(IDS[i]).isShown());
        return j.toString();
    }
}
