/*
 * Sends every account call as a JSON POST built from a parameter map. Each outcome becomes a
 * BaseResponse<AccountInfo>: a network error, an HTTP error, an unreadable or unparseable body, or
 * a parsed answer. request joins baseUrl and path and enqueues on one shared OkHttp client; parse
 * reads the body, and deliver posts the result to the main thread. Every failure PublicVM builds
 * itself carries -1 or the HTTP status, so it never equals the success code.
 */
package com.elvator.gamecenter.vm

import android.os.Handler
import android.os.Looper
import com.elvator.gamecenter.domain.BaseResponse
import com.elvator.gamecenter.domain.result.AccountInfo
import com.elvator.gamecenter.utils.Logger
import com.google.gson.reflect.TypeToken
import com.star.sdk.data.network.interceptor.CommonRequestInterceptor
import com.star.sdk.data.utils.MConstant
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Posts account requests as JSON to the account server and calls back on the main thread.
 */
object PublicVM {

    /** Account server base URL; GameCenterSDK sets it from the manifest setting. */
    var baseUrl: String = "http://127.0.0.1:8765/"

    private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")

    /**
     * Built on first use and shared by all calls, so its interceptor and timeouts apply to every
     * account request.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(CommonRequestInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The TypeToken subclass keeps the generic argument AccountInfo, which a plain class literal
     * would lose to erasure, so Gson fills data as AccountInfo.
     */
    private val responseType = object : TypeToken<BaseResponse<AccountInfo>>() {}.type

    fun emailLogin(type: Int, email: String?, credential: String?, callback: (BaseResponse<AccountInfo>) -> Unit) {
        request("email_login", mapOf("identityType" to type, "email" to email, "credential" to credential), callback)
    }

    fun request(path: String, params: Map<String, Any?>, callback: (BaseResponse<AccountInfo>) -> Unit) {
        val url = (if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/") + path
        val httpRequest = try {
            val body = RequestBody.create(JSON, MConstant.gson.toJson(params))
            Request.Builder().url(url).post(body).build()
        } catch (e: Exception) {
            // Request.Builder.url rejects a malformed URL with an exception. That becomes a -1
            // answer with no network call, still delivered on the main thread.
            deliver(callback, BaseResponse(-1, "bad request: ${e.message}", null))
            return
        }
        client.newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e("$path failed: $e")
                deliver(callback, BaseResponse(-1, e.message ?: e.javaClass.simpleName, null))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after parse, whatever parse returns.
                deliver(callback, response.use { parse(path, it) })
            }
        })
    }

    private fun parse(path: String, response: Response): BaseResponse<AccountInfo> {
        val text = try {
            // The body is read before the status check, so an HTTP error answer carries the
            // server's text in its message.
            response.body()?.string()
        } catch (e: IOException) {
            return BaseResponse(-1, e.message ?: "read failed", null)
        }
        // A 404 whose body is "nope" gives code 404 and the message "HTTP 404 nope".
        if (!response.isSuccessful) return BaseResponse(response.code(), "HTTP ${response.code()} $text", null)
        Logger.d("$path -> $text")
        val parsed: BaseResponse<AccountInfo>? = try {
            // Gson returns null for empty text and throws on malformed JSON; both end as the -1
            // answer below.
            MConstant.gson.fromJson(text, responseType)
        } catch (e: Exception) {
            null
        }
        return parsed ?: BaseResponse(-1, "unparseable response: $text", null)
    }

    private fun deliver(callback: (BaseResponse<AccountInfo>) -> Unit, response: BaseResponse<AccountInfo>) {
        // Posting even when already on the main thread makes the callback always asynchronous.
        mainHandler.post { callback(response) }
    }
}
