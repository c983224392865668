/*
 * Adds fixed identification headers to each request passing through this OkHttp interceptor: an OS
 * tag, the platform and secret IDs read from MConstant, and an SDK version string. Any failure
 * while building or proceeding is logged and then rethrown.
 */
package com.star.sdk.data.network.interceptor

import com.star.sdk.data.utils.MConstant
import com.star.sdk.data.utils.WCommonUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CommonRequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val originalRequest = chain.request()
            val builder = originalRequest.newBuilder()
            builder.addHeader("XH-OS", "android")
            builder.addHeader("XH-P-ID", MConstant.PLANT_ID)
            builder.addHeader("XH-SECRET-ID", MConstant.SECRET_ID)
            builder.addHeader("XH-SDK-VERSION", "4.13.0")
            return chain.proceed(builder.build())
        } catch (e: Throwable) {
            WCommonUtil.wLogE(
                "CommonRequestInterceptor>>拦截器异常：$e",
                isDebug = true
            )
            // Other throwables are wrapped so that intercept only fails with the IOException it
            // declares.
            if (e is IOException) {
                throw e
            } else {
                throw IOException(e)
            }
        }
    }
}
