/*
 * Holds process-wide mutable SDK state in one singleton object: credentials, device, account and
 * role identifiers, a lazily created Gson and the cached IP info. It also derives server-aligned
 * time from timeDifference. That value stays null until assigned, and until then the local clock
 * is used unchanged.
 */
package com.star.sdk.data.utils

import com.google.gson.Gson
import com.star.sdk.data.bean.IpInfoBean

object MConstant {

    /**
     * Secret Id
     */
    var SECRET_ID: String = ""

    /**
     * 应用秘钥
     */
    var APP_SECRET: String = ""

    /**
     * AES秘钥
     */
    var AES_SECRET: String = ""

    /**
     * 平台ID
     */
    const val PLANT_ID = "10"

    /**
     * 传感器信息
     */
    var IS_SENSOR_PRESSURE = true

    /**
     * 是否为调试
     */
    var isDeBug = false

    var ADID: String? = null

    /**
     * 设备ID
     */
    var DEVICE_ID: String? = null

    /**
     * 当前账户ID
     */
    var ACCOUNT_ID: String? = null

    /**
     * 当前角色ID
     */
    var ROLE_ID: String? = null

    var SERVER_ID: String? = null

    var DISTINCT_ID: String? = null

    /**
     * gson
     */
    val gson: Gson by lazy { Gson() }

    var timeDifference: Long? = null

    private var ipInfoBean: IpInfoBean? = null

    /**
     * Subtracts timeDifference (local minus server) from the local clock. For example, local
     * 10_000 with timeDifference 300 yields 9_700.
     */
    fun getCurrentUtcTime(): Long {
        val localTime = System.currentTimeMillis()
        val currentTime = localTime - (MConstant.timeDifference ?: 0L)
        WCommonUtil.wLogD("获取到当前时间为：$currentTime")
        return currentTime
    }

    /**
     * Builds the JSON by hand. diff is the negated timeDifference, -300 in the example above,
     * apart from any milliseconds between the two clock reads.
     */
    fun getStExtendInfo(): String {
        val localTime = System.currentTimeMillis()
        val serverTime = getCurrentUtcTime()
        val diff = serverTime - localTime
        return "{\"local_time\":$localTime,\"server_time\":$serverTime,\"diff\":$diff}"
    }

    fun getIpInfoBean(): IpInfoBean? {
        return ipInfoBean
    }

    fun setIpInfoBean(ipInfo: IpInfoBean?) {
        MConstant.ipInfoBean = ipInfo
    }
}
