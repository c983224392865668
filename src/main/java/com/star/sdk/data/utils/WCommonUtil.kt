/*
 * Logging under the StarSDK tag, gated by the debug flag.
 */
package com.star.sdk.data.utils

import android.util.Log

/** SDK logging; quiet unless MConstant.isDeBug, or the caller forces an error with isDebug = true. */
object WCommonUtil {

    private const val TAG = "StarSDK"

    fun wLog(msg: String) {
        if (MConstant.isDeBug) Log.i(TAG, msg)
    }

    fun wLogD(msg: String) {
        if (MConstant.isDeBug) Log.d(TAG, msg)
    }

    fun wLogE(msg: String, isDebug: Boolean = MConstant.isDeBug) {
        // wLogE(msg, true) logs even with debugging off; passing false still logs when
        // MConstant.isDeBug is on.
        if (isDebug || MConstant.isDeBug) Log.e(TAG, msg)
    }
}
