/*
 * Handles one attempt of a message's file upload and chains any further attempts. Each retry
 * enqueues the same request on OkUploaderFile's client with a new callback whose retryNum is one
 * lower, so retryNum 2 allows three tries in all. Both success and final failure set the message's
 * status before the UploadCallback hears of it, so the callback always sees the final status.
 */
package com.elvator.chat.sdk.common.tools.upload

import com.elvator.chat.sdk.ChatApplication
import com.elvator.chat.sdk.Constants
import com.elvator.chat.sdk.common.listener.UploadCallback
import com.elvator.chat.sdk.entity.Message
import com.elvator.chat.sdk.socket.SocketUtil
import com.star.sdk.data.utils.WCommonUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Uploads a message's file. A failure or a non-2xx answer sends the same request again while
 * retryNum > 0; after the last try the message is marked failed.
 */
class StartUploadCallback(
    private val msg: Message,
    private val retryNum: Int,
    private val callback: UploadCallback?,
    private val request: Request
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        WCommonUtil.wLogE("上传失败 剩余重试:$retryNum error:$e")
        retryOrFail()
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response body here, because only the status is needed.
        val success = response.use { it.isSuccessful }
        if (success) {
            msg.sendStatus = Constants.SEND_MESSAGE_SUCCESS
            callback?.onUploadResult(true, msg)
        } else {
            WCommonUtil.wLogE("上传失败 剩余重试:$retryNum code:${response.code()}")
            retryOrFail()
        }
    }

    private fun retryOrFail() {
        if (retryNum > 0) {
            OkUploaderFile.okHttpClient.newCall(request)
                .enqueue(StartUploadCallback(msg, retryNum - 1, callback, request))
        } else {
            // SocketUtil sets the failed status, so the callback on the next line already sees it.
            SocketUtil.getInstance(ChatApplication.INSTANT).setMsgFailed(msg)
            callback?.onUploadResult(false, msg)
        }
    }
}
