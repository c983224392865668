/*
 * Tests NtpTimeService against local UDP responders, plus MConstant's clock offset and
 * CommonRequestInterceptor's headers, under Robolectric. Each NtpServer answers on its own daemon
 * thread and puts its socket in closeables, which close() shuts after every test, ending those
 * threads. The callback queue gets one entry per result, a list of utc, local and host or the
 * exception, which tests poll with time limits. The first test reruns this class's main in a child
 * JVM, which takes its hosts file and time zone as start-up flags.
 */
package com.star.sdk.data.utils

import com.star.sdk.data.network.interceptor.CommonRequestInterceptor
import java.io.*
import java.net.*
import java.nio.ByteBuffer
import java.util.*
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.*
import okhttp3.*
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeAndHeadersTest {
    private val closeables = mutableListOf<Closeable>()
    private val defaultZone = TimeZone.getDefault()

    @After fun close() {
        closeables.forEach { it.close() }
        TimeZone.setDefault(defaultZone)
    }

    // NTP responder: replies with transmit time seconds.fraction, or stays silent
    inner class NtpServer(host: String, port: Int, val seconds: Long?, val fraction: Long = 0) : Thread() {
        val socket = DatagramSocket(InetSocketAddress(host, port)).also { closeables += it }
        @Volatile var hits = 0

        init {
            isDaemon = true
            start()
        }

        /**
         * Runs until close() shuts the socket; receive then throws and the catch ends the thread.
         */
        override fun run() = try {
            while (true) {
                val packet = DatagramPacket(ByteArray(48), 48)
                socket.receive(packet)
                hits++
                if (seconds != null) {
                    // The reply reuses the received packet, which still holds the sender's
                    // address; bytes 40 and 44 are the NTP transmit timestamp's seconds and
                    // fraction, and toInt keeps the low 32 bits, which is the unsigned field.
                    socket.send(packet.apply {
                        ByteBuffer.wrap(data).putInt(40, seconds.toInt()).putInt(44, fraction.toInt())
                    })
                }
            }
        } catch (closed: Exception) {}
    }

    /**
     * One queue is also the callback, so tests wait for each result with poll; null from poll
     * means nothing arrived in time.
     */
    private val callback = object : LinkedBlockingQueue<Any>(), NtpTimeService.TimeCallback {
        override fun onSuccess(utcTime: Date, localTime: Date, serverHost: String) {
            add(listOf(utcTime, localTime, serverHost))
        }

        override fun onError(error: Exception) {
            add(error)
        }
    }
    private val allFailed = "All NTP servers failed"
    private val ntpService = NtpTimeService.getInstance()

    @Test fun formattedTimesComeFromDefaultServersUntilAllFail() {
        // child JVM: the default servers resolve through a hosts file to loopback
        val hosts = File.createTempFile("hosts", "").apply {
            writeText("127.0.0.2 time.google.com\n")
            deleteOnExit()
        }
        // 1719837296 Unix seconds plus 2208988800, the gap between the NTP and Unix epochs, is
        // 2024-07-01 12:34:56 UTC; fraction 0x80000000 is half a second, hence .500.
        NtpServer("127.0.0.2", 123, 1719837296L + 2208988800L, 0x80000000)
        // sun.net.inetaddr.ttl=0 turns off address caching, so emptying the hosts file in main
        // makes the third lookup fail.
        val child = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=$hosts",
            "-Dsun.net.inetaddr.ttl=0", "-Duser.timezone=Asia/Kolkata", "-cp", System.getProperty("java.class.path"),
            javaClass.name).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        closeables += Closeable { child.destroyForcibly() }
        assertTrue(child.waitFor(60, SECONDS))
        // Kolkata is at +05:30, so 12:34:56.500 UTC prints as 18:04:56.500; a failure prints empty
        // time and host.
        assertEquals(listOf("2024-07-01 12:34:56.500|time.google.com|null", "18:04:56.500|time.google.com|null",
            "||$allFailed"), child.inputStream.bufferedReader().readLines())
    }

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            val results = LinkedBlockingQueue<String>()
            val service = NtpTimeService.getInstance()
            val record = { time: String, host: String, error: Exception? ->
                results.add("$time|$host|${error?.message}")
                Unit
            }
            service.getFormattedUtcTime(callback = record)
            println(results.poll(9, SECONDS))
            service.getFormattedLocalTime("HH:mm:ss.SSS", record)
            println(results.poll(9, SECONDS))
            File(System.getProperty("jdk.net.hosts.file")).writeText("")
            service.getFormattedUtcTime(callback = record)
            println(results.poll(9, SECONDS))
            // exit ends the child even while the service's threads are alive, so waitFor returns.
            System.exit(0)
        }
    }

    @Test fun serverTimeConvertsTimesOutAndRejectsAfterCleanup() {
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"))
        // Port 0 takes any free port; all-ones seconds and fraction are the largest NTP timestamp:
        // 4294967295 minus 2208988800 is 2085978495 seconds, and the fraction ends as 999 ms.
        val port = NtpServer("127.0.0.1", 0, 0xFFFFFFFF, 0xFFFFFFFF).socket.localPort
        val utcMillis = 2085978495999 // 2036-02-07T06:28:15.999Z, summer time in Sydney
        ntpService.getTimeFromServer("127.0.0.1", port, 1000, callback)
        // localTime is the UTC instant shifted by the default zone's offset, here +11 hours.
        assertEquals(listOf(Date(utcMillis), Date(utcMillis + 11 * 3600000), "127.0.0.1"), callback.poll(5, SECONDS))
        assertTrue(ntpService.getDeviceTimeZoneInfo().contains("Australia/Sydney"))
        val start = System.nanoTime()
        // Nothing answers here, so the 300 ms timeout must pass before the SocketTimeoutException
        // arrives.
        ntpService.getTimeFromServer("127.0.0.2", 9, 300, callback)
        assertTrue(callback.poll(5, SECONDS) is SocketTimeoutException && System.nanoTime() - start >= 300e6)
        // A separate instance is shut down, leaving the getInstance one usable; after cleanup a
        // request throws at once instead of reaching the callback.
        val old = NtpTimeService().apply { cleanup() }
        assertThrows(RejectedExecutionException::class.java) { old.getTimeFromServer("127.0.0.1", port, 300, callback) }
    }

    @Test fun currentTimeFallsBackInOrderAndFailsWhenNoneAnswers() {
        val servers = listOf(NtpServer("127.0.0.2", 123, null), NtpServer("127.0.0.3", 123, 0),
            NtpServer("127.0.0.4", 123, 0))
        // .2 stays silent and times out, .3 answers, so .3 is reported; hits 1, 1, 0 show one try
        // per server and that .4 is never asked.
        ntpService.getCurrentTime(arrayOf("127.0.0.2", "127.0.0.3", "127.0.0.4"), 300, callback)
        assertEquals("127.0.0.3", (callback.poll(5, SECONDS) as List<*>)[2])
        assertEquals(listOf(1, 1, 0), servers.map { it.hits })
        ntpService.getCurrentTime(arrayOf("127.0.0.2", "127.0.0.5"), 300, callback)
        assertEquals(allFailed, (callback.poll(5, SECONDS) as Exception).message)
        // A failed round reports only once.
        assertNull(callback.poll(700, MILLISECONDS))
        ntpService.getCurrentTime(arrayOf(), 300, callback)
        // poll without a wait: an empty list must fail before getCurrentTime returns.
        assertEquals(allFailed, (callback.poll() as Exception).message)
    }

    @Test fun clockAndExtendInfoApplyTimeDifference() {
        MConstant.timeDifference = null
        val before = System.currentTimeMillis()
        assertTrue(MConstant.getCurrentUtcTime() in before..System.currentTimeMillis())
        // With a 60000 ms difference, diff lies within 10 ms of -60000; local_time 1000000 and
        // diff -60000 give server_time 940000.
        MConstant.timeDifference = 60000
        val info = JSONObject(MConstant.getStExtendInfo())
        assertEquals(info.getLong("local_time") + info.getLong("diff"), info.getLong("server_time"))
        assertTrue(info.getLong("diff") in -60000L..-59990L)
        MConstant.timeDifference = null
    }

    @Test fun interceptorAddsCommonHeadersAndWrapsErrors() {
        val server = MockWebServer().apply {
            repeat(2) { enqueue(MockResponse()) }
            closeables += this
        }
        val client = OkHttpClient.Builder().addInterceptor(CommonRequestInterceptor()).build()
        val request = Request.Builder().url(server.url("/")).build()
        for (id in listOf("s1", "s2")) {
            // Changing SECRET_ID between calls shows the interceptor reads it per request.
            MConstant.SECRET_ID = id
            client.newCall(request).execute().close()
            val headers = server.takeRequest().headers
            assertEquals(listOf("android", "10", id, "4.13.0"),
                listOf("XH-OS", "XH-P-ID", "XH-SECRET-ID", "XH-SDK-VERSION").map { headers.values(it).single() })
        }
        // newBuilder keeps CommonRequestInterceptor first, so the throwing interceptor runs inside
        // it, and its IllegalStateException comes back as the cause of an IOException.
        val broken = client.newBuilder().addInterceptor { throw IllegalStateException() }.build().newCall(request)
        assertTrue(assertThrows(IOException::class.java) { broken.execute() }.cause is IllegalStateException)
    }
}
