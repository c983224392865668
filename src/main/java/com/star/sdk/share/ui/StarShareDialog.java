/*
 * Shows a share dialog at the bottom of the screen with icons for facebook, vk, tiktok and
 * twitter, plus a close icon. The constructor stores the activity. builder() must run next,
 * because it creates the dialog, inflates the layout and wires the icon listeners that
 * setCancelable and show rely on. show(list, callback) stores the callback, hides every icon,
 * reveals the icons named in the list, then displays the dialog only if the activity is not
 * finishing. A click on a platform icon passes that platform's name to the callback.
 */
package com.star.sdk.share.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.star.sdk.share.listener.ShareClickCallback;
import com.star.sdk.share.utils.LogUtils;
import com.elvator.gamecenter.sdk.R;

import java.util.List;

public class StarShareDialog {

    /**
     * Null until builder() runs.
     */
    private Dialog dialog;
    private View view;
    private Activity activity;
    private Display display;

    private ImageView imgFB, imgVK, imgTW, imgTT;
    /**
     * Set only by show(list, callback); the click listeners read it at click time.
     */
    private ShareClickCallback callback;

    public StarShareDialog(Activity context) {
        super();
        activity = context;
        // 获取默认Display
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressLint("InflateParams")
    public StarShareDialog builder() {
        // 获取Dialog布局
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);

        // 定义Dialog布局和参数
        dialog = new Dialog(activity, R.style.AlertDialogStyle);

        // 设置弹窗显示的位置
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.BOTTOM;
        // A new LayoutParams object with bottom gravity replaces the window attributes, pinning
        // the dialog to the bottom of the screen.
        dialog.getWindow().setAttributes(lp);

        dialog.setContentView(view);

        // 获取宽度
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        LogUtils.log("屏幕宽度：" + screenWidth);
        // Fixes the content width to the full screen width in pixels; the height wraps its
        // content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        initView();

        return this;
    }

    private void initView() {

        imgFB = view.findViewById(R.id.img_facebook);
        imgVK = view.findViewById(R.id.img_vk);
        imgTT = view.findViewById(R.id.img_tiktok);
        imgTW = view.findViewById(R.id.img_twitter);

        // These names match the cases in imgVisibility, so the callback receives the same strings
        // the caller listed.
        imgFB.setOnClickListener(view -> callback.callback("facebook"));
        imgVK.setOnClickListener(view -> callback.callback("vk"));
        imgTT.setOnClickListener(view -> callback.callback("tiktok"));
        imgTW.setOnClickListener(view -> callback.callback("twitter"));

        // The close icon dismisses the dialog without invoking the callback.
        view.findViewById(R.id.img_close).setOnClickListener(view -> dismiss());
    }

    public StarShareDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void show(List<String> shareList, ShareClickCallback callback) {
        this.callback = callback;
        // Resetting first drops icons from an earlier call: show(["vk"]) after show(["facebook"])
        // shows only vk.
        imgGone();
        int size = shareList.size();
        for (int i = 0; i < size; i++) {
            // Names outside the four cases are ignored, duplicates are harmless, and an empty list
            // shows the dialog with no platform icons.
            imgVisibility(shareList.get(i));
        }
        show();
    }

    private void imgGone() {
        imgFB.setVisibility(View.GONE);
        imgVK.setVisibility(View.GONE);
        imgTW.setVisibility(View.GONE);
        imgTT.setVisibility(View.GONE);
    }

    private void imgVisibility(String name) {
        switch (name) {
            case "facebook":
                imgFB.setVisibility(View.VISIBLE);
                break;
            case "vk":
                imgVK.setVisibility(View.VISIBLE);
                break;
            case "tiktok":
                imgTT.setVisibility(View.VISIBLE);
                break;
            case "twitter":
                imgTW.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void show() {
        // 如果Activity没关掉，才显示弹窗
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // The null check lets dismiss run safely before builder().
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
