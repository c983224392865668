/*
 * Handles one attempt of an upload that has no message and chains retries the same way. Each retry
 * is a new callback with retryNum one lower on OkUploaderFile's client, until retryNum reaches 0.
 * Only the PublicCallback learns the outcome.
 */
package com.elvator.chat.sdk.common.tools.upload

import com.elvator.chat.sdk.common.listener.PublicCallback
import com.star.sdk.data.utils.WCommonUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Uploads a file without a message. A failure or a non-2xx answer sends the same request again
 * while retryNum > 0; after the last try it calls back(-1, null). Success calls back with the HTTP
 * code and the uploaded URL.
 */
class StartUploadPublicCallback(
    private val callback: PublicCallback?,
    private val retryNum: Int,
    private val request: Request
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        WCommonUtil.wLogE("上传失败 剩余重试:$retryNum error:$e")
        retryOrFail()
    }

    override fun onResponse(call: Call, response: Response) {
        // The code is read before use closes the response, so it is at hand for both the success
        // callback and the log.
        val code = response.code()
        val success = response.use { it.isSuccessful }
        if (success) {
            // The reported URL is the request's own target, so a successful answer's body is never
            // read.
            callback?.back(code, request.url().toString())
        } else {
            WCommonUtil.wLogE("上传失败 剩余重试:$retryNum code:$code")
            retryOrFail()
        }
    }

    private fun retryOrFail() {
        if (retryNum > 0) {
            OkUploaderFile.okHttpClient.newCall(request)
                .enqueue(StartUploadPublicCallback(callback, retryNum - 1, request))
        } else {
            callback?.back(-1, null)
        }
    }
}
