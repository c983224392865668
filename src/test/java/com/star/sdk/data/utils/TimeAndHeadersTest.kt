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
    private val open = mutableListOf<Closeable>()
    private val tz = TimeZone.getDefault()
    @After fun close() { open.forEach { it.close() }; TimeZone.setDefault(tz) }

    // NTP responder: replies with transmit time sec.frac, or stays silent
    inner class Ntp(host: String, port: Int, val sec: Long?, val frac: Long = 0) : Thread() {
        val s = DatagramSocket(InetSocketAddress(host, port)).also { open += it }
        @Volatile var hits = 0
        init { isDaemon = true; start() }
        override fun run() = try { while (true) { val p = DatagramPacket(ByteArray(48), 48); s.receive(p); hits++
            if (sec != null) s.send(p.apply { ByteBuffer.wrap(data).putInt(40, sec.toInt()).putInt(44, frac.toInt()) }) } } catch (e: Exception) {}
    }
    private val cb = object : LinkedBlockingQueue<Any>(), NtpTimeService.TimeCallback {
        override fun onSuccess(u: Date, l: Date, h: String) { add(listOf(u, l, h)) }
        override fun onError(e: Exception) { add(e) }
    }
    private val all = "All NTP servers failed"
    private val ntp = NtpTimeService.getInstance()

    @Test fun formattedFromDefaultServers() {
        // child JVM: the default servers resolve through a hosts file to loopback
        val hosts = File.createTempFile("hosts", "").apply { writeText("127.0.0.2 time.google.com\n"); deleteOnExit() }
        Ntp("127.0.0.2", 123, 1719837296L + 2208988800L, 0x80000000)
        val p = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=$hosts",
            "-Dsun.net.inetaddr.ttl=0", "-Duser.timezone=Asia/Kolkata", "-cp", System.getProperty("java.class.path"),
            javaClass.name).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        open += Closeable { p.destroyForcibly() }
        assertTrue(p.waitFor(60, SECONDS))
        assertEquals(listOf("2024-07-01 12:34:56.500|time.google.com|null", "18:04:56.500|time.google.com|null",
            "||$all"), p.inputStream.bufferedReader().readLines())
    }

    companion object {
        @JvmStatic fun main(a: Array<String>) {
            val q = LinkedBlockingQueue<String>(); val s = NtpTimeService.getInstance()
            val f = { t: String, h: String, e: Exception? -> q.add("$t|$h|${e?.message}"); Unit }
            s.getFormattedUtcTime(callback = f); println(q.poll(9, SECONDS))
            s.getFormattedLocalTime("HH:mm:ss.SSS", f); println(q.poll(9, SECONDS))
            File(System.getProperty("jdk.net.hosts.file")).writeText("")
            s.getFormattedUtcTime(callback = f); println(q.poll(9, SECONDS))
            System.exit(0)
        }
    }

    @Test fun arithmeticTimeoutCleanup() {
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"))
        val port = Ntp("127.0.0.1", 0, 0xFFFFFFFF, 0xFFFFFFFF).s.localPort
        val t = 2085978495999 // 2036-02-07T06:28:15.999Z, summer time in Sydney
        ntp.getTimeFromServer("127.0.0.1", port, 1000, cb)
        assertEquals(listOf(Date(t), Date(t + 11 * 3600000), "127.0.0.1"), cb.poll(5, SECONDS))
        assertTrue(ntp.getDeviceTimeZoneInfo().contains("Australia/Sydney"))
        val t0 = System.nanoTime()
        ntp.getTimeFromServer("127.0.0.2", 9, 300, cb)
        assertTrue(cb.poll(5, SECONDS) is SocketTimeoutException && System.nanoTime() - t0 >= 300e6)
        val old = NtpTimeService().apply { cleanup() }
        assertThrows(RejectedExecutionException::class.java) { old.getTimeFromServer("127.0.0.1", port, 300, cb) }
    }

    @Test fun fallbackOrder() {
        val n = listOf(Ntp("127.0.0.2", 123, null), Ntp("127.0.0.3", 123, 0), Ntp("127.0.0.4", 123, 0))
        ntp.getCurrentTime(arrayOf("127.0.0.2", "127.0.0.3", "127.0.0.4"), 300, cb)
        assertEquals("127.0.0.3", (cb.poll(5, SECONDS) as List<*>)[2])
        assertEquals(listOf(1, 1, 0), n.map { it.hits })
        ntp.getCurrentTime(arrayOf("127.0.0.2", "127.0.0.5"), 300, cb)
        assertEquals(all, (cb.poll(5, SECONDS) as Exception).message)
        assertNull(cb.poll(700, MILLISECONDS))
        ntp.getCurrentTime(arrayOf(), 300, cb)
        assertEquals(all, (cb.poll() as Exception).message)
    }

    @Test fun correctedClock() {
        MConstant.timeDifference = null
        val t = System.currentTimeMillis()
        assertTrue(MConstant.getCurrentUtcTime() in t..System.currentTimeMillis())
        MConstant.timeDifference = 60000
        val j = JSONObject(MConstant.getStExtendInfo())
        assertEquals(j.getLong("local_time") + j.getLong("diff"), j.getLong("server_time"))
        assertTrue(j.getLong("diff") in -60000L..-59990L)
        MConstant.timeDifference = null
    }

    @Test fun commonHeaders() {
        val server = MockWebServer().apply { repeat(2) { enqueue(MockResponse()) }; open += this }
        val client = OkHttpClient.Builder().addInterceptor(CommonRequestInterceptor()).build()
        val req = Request.Builder().url(server.url("/")).build()
        for (id in listOf("s1", "s2")) {
            MConstant.SECRET_ID = id
            client.newCall(req).execute().close()
            val h = server.takeRequest().headers
            assertEquals(listOf("android", "10", id, "4.13.0"),
                listOf("XH-OS", "XH-P-ID", "XH-SECRET-ID", "XH-SDK-VERSION").map { h.values(it).single() })
        }
        val broken = client.newBuilder().addInterceptor { throw IllegalStateException() }.build().newCall(req)
        assertTrue(assertThrows(IOException::class.java) { broken.execute() }.cause is IllegalStateException)
    }
}
