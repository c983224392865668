/* Stand-in for the optional picture library (not served): the result of a selection. */
package com.star.sdk.picselection.listener;

public interface PicOnSelectCallbackListener {
    void onResult(int code, String msg, String result);
}
