/*
 * Fetches the current time over NTP by UDP on a cached thread pool and reports it through
 * TimeCallback, normally from a pool thread. getTimeFromServer sends one 48-byte request to a
 * single host and decodes the reply's transmit timestamp. getCurrentTime walks a host list and
 * reports an error only after the last host fails. The formatting helpers wrap getCurrentTime and
 * pass empty strings plus the exception on failure. getInstance shares one instance, and cleanup
 * ends its executor.
 */
package com.star.sdk.data.utils

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class NtpTimeService {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    companion object {
        // 常用NTP服务器列表
        private val DEFAULT_NTP_SERVERS = arrayOf(
            "time.windows.com",
            "time.google.com",
            "time.apple.com",
            "pool.ntp.org",
            "0.pool.ntp.org",
            "1.pool.ntp.org",
            "2.pool.ntp.org",
            "3.pool.ntp.org"
        )
        private const val NTP_PACKET_SIZE = 48
        private const val EPOCH_DIFF = 2208988800L // 从1900-01-01到1970-01-01的秒数

        // 单例实例
        private var instance: NtpTimeService? = null

        // Synchronized so that concurrent first calls create only one instance.
        @Synchronized
        fun getInstance(): NtpTimeService {
            if (instance == null) {
                instance = NtpTimeService()
            }
            return instance!!
        }
    }

    interface TimeCallback {
        fun onSuccess(utcTime: Date, localTime: Date, serverHost: String)
        fun onError(error: Exception)
    }

    /**
     * Returns at once while the query runs on the executor. timeout is the socket read timeout in
     * milliseconds, so a silent server ends in onError through SocketTimeoutException.
     */
    fun getTimeFromServer(
        ntpServer: String = "time.apple.com",
        port: Int = 123,
        timeout: Int = 3000,
        callback: TimeCallback
    ) {
        executor.execute {
            var socket: DatagramSocket? = null
            try {
                // 创建NTP请求数据包
                val buffer = ByteArray(NTP_PACKET_SIZE)
                buffer[0] = 0x1B // NTP协议的版本号和模式

                socket = DatagramSocket().apply {
                    soTimeout = timeout
                }

                val address = InetAddress.getByName(ntpServer)
                val requestPacket = DatagramPacket(buffer, buffer.size, address, port)
                // Request and response share buffer, so the reply overwrites the request bytes.
                // After receive, offset 40 holds whole seconds and offset 44 the fraction. For
                // example, a fraction of 0x80000000, half of 2^32, adds 500 ms.
                val responsePacket = DatagramPacket(buffer, buffer.size)

                // 发送请求
                socket.send(requestPacket)

                // 接收响应
                socket.receive(responsePacket)

                // 解析NTP响应
                val clientTime = System.currentTimeMillis()
                // 偏移40处为发送时间戳的秒数部分（自1900年起）
                val ntpTime = readUnsignedInt(buffer, 40) - EPOCH_DIFF
                // 偏移44处为秒的小数部分（单位 1/2^32 秒），换算为毫秒
                val ntpMillis = (ntpTime * 1000) + (readUnsignedInt(buffer, 44) * 1000L / 0x100000000L)

                // 创建UTC时间对象
                val utcTime = Date(ntpMillis)
                val localTime = convertUtcToLocal(utcTime)

                // 回调成功
                callback.onSuccess(utcTime, localTime, ntpServer)

            } catch (e: Exception) {
                // DNS, send, timeout and parse failures all land here, and the finally block still
                // closes the socket.
                callback.onError(e)
            } finally {
                socket?.close()
            }
        }
    }

    /**
     * Reads four bytes big-endian as an unsigned value held in a Long. Masking with 0xFF stops
     * sign extension, so the bytes 00 00 01 02 give 258.
     */
    private fun readUnsignedInt(bytes: ByteArray, offset: Int): Long {
        var value: Long = 0
        for (i in 0 until 4) {
            value = (value shl 8) or (bytes[offset + i].toLong() and 0xFF)
        }
        return value
    }

    // 工具方法：UTC时间转本地时间
    fun convertUtcToLocal(utcTime: Date): Date {
        // Adds the default zone's offset at that instant, daylight saving included. For example,
        // UTC+8 adds 28_800_000 ms, so formatting the result as UTC shows local wall-clock time.
        val offset = TimeZone.getDefault().getOffset(utcTime.time)
        return Date(utcTime.time + offset)
    }

    // 带多个NTP服务器备份的版本
    fun getCurrentTime(
        servers: Array<String> = DEFAULT_NTP_SERVERS,
        timeout: Int = 2000,
        callback: TimeCallback
    ) {
        tryNextServer(servers, 0, timeout, callback)
    }

    private fun tryNextServer(
        servers: Array<String>,
        index: Int,
        timeout: Int,
        callback: TimeCallback
    ) {
        // Ends the chain. An empty array fails at once on the calling thread; otherwise this runs
        // after every host has failed.
        if (index >= servers.size) {
            callback.onError(Exception("All NTP servers failed"))
            return
        }

        getTimeFromServer(servers[index], timeout = timeout, callback = object : TimeCallback {
            override fun onSuccess(utcTime: Date, localTime: Date, serverHost: String) {
                callback.onSuccess(utcTime, localTime, serverHost)
            }

            // The next host is started from inside the failed task, so hosts are tried one after
            // another, never in parallel.
            override fun onError(e: Exception) {
                tryNextServer(servers, index + 1, timeout, callback)
            }
        })
    }

    fun getFormattedUtcTime(
        pattern: String = "yyyy-MM-dd HH:mm:ss.SSS",
        callback: (utcTime: String, serverHost: String, error: Exception?) -> Unit
    ) {
        getCurrentTime(callback = object : TimeCallback {
            override fun onSuccess(utcTime: Date, localTime: Date, serverHost: String) {
                // The fixed UTC zone and Locale.ROOT keep the string independent of device
                // settings.
                val formatter = SimpleDateFormat(pattern, Locale.ROOT).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                callback(formatter.format(utcTime), serverHost, null)
            }

            override fun onError(error: Exception) {
                callback("", "", error)
            }
        })
    }

    fun getFormattedLocalTime(
        pattern: String? = null,
        callback: (localTime: String, serverHost: String, error: Exception?) -> Unit
    ) {
        getCurrentTime(callback = object : TimeCallback {
            override fun onSuccess(utcTime: Date, localTime: Date, serverHost: String) {
                // Formats the UTC Date in the device zone, which already gives local wall-clock
                // time, so localTime goes unused.
                val formatter = SimpleDateFormat(
                    pattern ?: "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                ).apply {
                    timeZone = TimeZone.getDefault()
                }
                callback(formatter.format(utcTime), serverHost, null)
            }

            override fun onError(error: Exception) {
                callback("", "", error)
            }
        })
    }

    fun getDeviceTimeZoneInfo(): String {
        val timeZone = TimeZone.getDefault()

        // Integer division truncates the hours. For example, a +5:30 rawOffset of 19_800_000 ms
        // shows as 5.
        return "设备时区信息:\n" +
                "时区ID: ${timeZone.id}\n" +
                "显示名称: ${timeZone.displayName}\n" +
                "UTC偏移: ${timeZone.rawOffset / 3600000} 小时\n" +
                "夏令时偏移: ${timeZone.dstSavings / 3600000} 小时\n" +
                "当前使用夏令时: ${timeZone.inDaylightTime(Date())}"
    }

    /**
     * After shutdown the executor rejects new tasks, so getTimeFromServer on this instance throws
     * instead of calling back, while getInstance keeps returning it.
     */
    fun cleanup() {
        executor.shutdown()
    }
}
