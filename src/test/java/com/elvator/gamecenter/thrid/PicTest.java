package com.elvator.gamecenter.thrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import com.seltarix.lastfurry.MainActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PicTest {
  static final String U = "content://media/external/images/media/7";
  List<String> got = new ArrayList<>();
  Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
  ShadowActivity s = shadowOf(a);
  ThirdStarPicSelection sel = ThirdStarPicSelection.getInstance();

  ThirdStarPicSelection.OnSelectImgCallbackListener rec(String who) {
    return (code, msg, uri) -> got.add(who + " " + code + " " + uri);
  }

  ShadowActivity.IntentForResult picker() {
    ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, r.intent.getAction());
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.intent.getData());
    return r;
  }

  @Test
  public void pickedUriOrCancelReachesListener() {
    sel.selectImage(a, "Pick", 3, 600, rec("A"));
    s.receiveResult(picker().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(U)));
    sel.selectImage(a, "Pick", 3, 600, rec("B"));
    s.receiveResult(picker().intent, Activity.RESULT_CANCELED, null);
    assertEquals("[A 0 " + U + ", B 1 null]", got.toString());
  }

  @Test
  public void secondSelectionTakesOverTheListener() {
    sel.selectImage(a, "Pick", 3, 600, rec("A"));
    int first = picker().requestCode;
    sel.selectAvatarPic(a, 300, 300, 1, rec("B"));
    Intent second = picker().intent;
    // Robolectric routes by intent filter (both pickers look alike): hand the first result to the first fragment
    a.getFragmentManager().getFragments().get(0).onActivityResult(first, Activity.RESULT_OK, new Intent().setData(Uri.parse(U)));
    s.receiveResult(second, Activity.RESULT_CANCELED, null);
    assertEquals("[B 0 " + U + ", B 1 null]", got.toString());
  }
}
