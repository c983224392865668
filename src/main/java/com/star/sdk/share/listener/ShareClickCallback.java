/*
 * Callback that receives the name of the share target that was clicked.
 */
package com.star.sdk.share.listener;

public interface ShareClickCallback {
    /** platform: "facebook", "vk", "tiktok" or "twitter". */
    void callback(String platform);
}
