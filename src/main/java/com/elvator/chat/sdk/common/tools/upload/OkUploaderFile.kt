package com.elvator.chat.sdk.common.tools.upload

import android.text.TextUtils
import com.star.sdk.data.utils.MConstant
import com.elvator.chat.sdk.ChatApplication
import com.elvator.chat.sdk.common.listener.PublicCallback
import com.elvator.chat.sdk.common.listener.UploadCallback
import com.star.sdk.data.utils.WCommonUtil
import com.elvator.chat.sdk.entity.Message
import com.elvator.chat.sdk.socket.SocketUtil
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

object OkUploaderFile {

    /**
     * okHttpClient
     */
    val okHttpClient: OkHttpClient by lazy {
        // The client is built on first use and shared by every upload. Its own cached thread pool
        // lets the dispatcher run up to 200 calls at once, with at most 10 per host.
        val dispatcher = Dispatcher(Executors.newCachedThreadPool())
        dispatcher.maxRequests = 200 //总体最大请求是200
        dispatcher.maxRequestsPerHost = 10 //单个域名10个
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
        // Long read and write timeouts give large files time to finish. In debug builds only
        // headers are logged, so file bodies never reach the log.
        if (MConstant.isDeBug) {
            val loggingInterceptor = HttpLoggingInterceptor()
            // 基本定制
            loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS

            builder.addInterceptor(loggingInterceptor)
        }
        builder.build()
    }

    /*** 视频格式 */
    private val videoMediaType: MediaType? by lazy { MediaType.parse("video/*") }

    /*** 图片格式 */
    private val imgMediaType: MediaType? by lazy { MediaType.parse("image/*") }

    /**
     * Passed as the starting retry count on every first attempt, together with the request, so the
     * callback object can send it again.
     */
    private const val maxRetryNum = 5

    /*** 上传文件 */
    fun uploadFile(
        url: String?,
        path: String?,
        msg: Message,
        isVideo: Boolean,
        callback: UploadCallback?
    ) {
        // On bad input the method returns without making a network call and marks the message
        // failed instead of invoking the callback.
        if (TextUtils.isEmpty(path)) {
            WCommonUtil.wLogE("文件路径不能为空")
            SocketUtil.getInstance(ChatApplication.INSTANT).setMsgFailed(msg)
            return
        }
        val file = File(path)
        if (!file.exists()) {
            WCommonUtil.wLogE("此文件不存在 path:$path")
            SocketUtil.getInstance(ChatApplication.INSTANT).setMsgFailed(msg)
            return
        }
        // The body streams straight from the file, and the PUT goes to the url exactly as given.
        val fileBody = RequestBody.create(if (isVideo) videoMediaType else imgMediaType, file)
        val request = Request.Builder()
            .url(url)
            .put(fileBody)
            .build()
        startUpload(request, msg, maxRetryNum, callback)
    }

    private fun startUpload(
        request: Request,
        msg: Message,
        retryNum: Int = 0,
        callback: UploadCallback?
    ) {
        // enqueue runs the call on the client's dispatcher threads, so this returns at once and
        // every result arrives in StartUploadCallback.
        okHttpClient.newCall(request).enqueue(StartUploadCallback(msg, retryNum, callback, request))
    }

    fun uploadFile(url: String?, path: String?, isVideo: Boolean, callback: PublicCallback?) {
        // An empty url or a missing file ends in back(-1, null) without any network call.
        if (TextUtils.isEmpty(url)) callback?.back(-1, null)
        else {
            val file = File(path)
            if (!file.exists()) callback?.back(-1, null)
            else {
                val fileBody =
                    RequestBody.create(if (isVideo) videoMediaType else imgMediaType, file)
                val request = Request.Builder()
                    .url(url)
                    .put(fileBody)
                    .build()
                startUpload(request, maxRetryNum, callback)
            }
        }
    }

    /**
     * Uses the same enqueue path as the Message overload, but results go to
     * StartUploadPublicCallback.
     */
    private fun startUpload(request: Request, retryNum: Int = 0, callback: PublicCallback?) {
        okHttpClient.newCall(request)
            .enqueue(StartUploadPublicCallback(callback, retryNum, request))
    }
}
