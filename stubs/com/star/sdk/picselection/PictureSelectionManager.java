/*
 * Stand-in for the optional picture library (not served). It asks the system image picker for the
 * activity, through a headless fragment that receives the result, and reports the picked uri with
 * code 0, or CODE_CANCEL when nothing was picked.
 */
package com.star.sdk.picselection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.provider.MediaStore;

import com.star.sdk.picselection.listener.PicOnSelectCallbackListener;

public class PictureSelectionManager {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 1;
    static final int REQUEST_PICK = 0x5e1;

    public void selectAvatarPic(Activity activity, int width, int height, int mode, PicOnSelectCallbackListener listener) {
        pick(activity, "avatar", listener);
    }

    public void selectImage(Activity activity, String title, int column, int width, PicOnSelectCallbackListener listener) {
        pick(activity, title, listener);
    }

    private void pick(Activity activity, String title, PicOnSelectCallbackListener listener) {
        PickFragment fragment = new PickFragment();
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "star_pic_pick").commitNow();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    public static class PickFragment extends Fragment {
        PicOnSelectCallbackListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK || listener == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                listener.onResult(CODE_SUCCESS, "success", data.getData().toString());
            } else {
                listener.onResult(CODE_CANCEL, "cancel", null);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
