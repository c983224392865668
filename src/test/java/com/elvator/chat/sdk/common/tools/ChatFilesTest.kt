package com.elvator.chat.sdk.common.tools

import android.os.Looper
import com.elvator.chat.sdk.Constants.*
import com.elvator.chat.sdk.common.listener.*
import com.elvator.chat.sdk.common.tools.downLoad.*
import com.elvator.chat.sdk.common.tools.upload.*
import com.elvator.chat.sdk.entity.Message
import java.io.*
import java.net.ConnectException
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.*
import kotlinx.coroutines.*
import okhttp3.mockwebserver.*
import okio.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatFilesTest {
    private val server = MockWebServer()
    private val url get() = server.url("/up/a.jpg").toString()
    private val dead = "http://127.0.0.1:1/a.jpg"
    private val data = ByteArray(20000) { it.toByte() }
    private val ev = CopyOnWriteArrayList<Any?>()
    private val got = LinkedBlockingQueue<List<Any?>>()
    private lateinit var job: Job
    private var cancelAt = 101
    private val cb = object : UploadCallback, PublicCallback, UploadFileCallback, DownloadCallback {
        override fun onUploadResult(s: Boolean, m: Message) { got += listOf(s, m.sendStatus) }
        override fun back(c: Int, d: Any?) { got += listOf(c, d) }
        override fun onStart() { ev += "start" }
        override fun onProgress(b: Long, l: Long, p: Int, s: Double) { ev += "$p% $b/$l" }
        override fun onDownloadSpeed(s: String) {}
        override fun onDownloadProgress(p: Int) { main(p); if (p >= cancelAt) job.cancel() }
        override fun onDownloadComplete(f: File) { main(f) }
        override fun onDownloadError(e: Exception) { main(e.javaClass) }
        fun main(e: Any) { ev += if (Looper.getMainLooper().isCurrentThread) e else "off main" }
    }
    private fun file() = File(getApplication().cacheDir, "up.jpg").apply { writeBytes(data) }
    private fun next() = got.poll(20, SECONDS)
    @After fun stop() = server.shutdown()

    @Test fun uploads() {
        repeat(2) { server.enqueue(MockResponse()) }
        OkUploaderFile.uploadFile(url, file().path, Message(), false, cb)
        assertEquals(listOf(true, SEND_MESSAGE_SUCCESS), next())
        OkUploaderFile.uploadFile(url, file().path, true, cb)
        assertEquals(listOf(200, url), next())
        for (type in listOf("image/*", "video/*")) {
            val r = server.takeRequest()
            assertEquals("PUT $type", "${r.method} ${r.getHeader("Content-Type")}")
            assertArrayEquals(data, r.body.readByteArray())
        }
    }

    @Test fun fiveRetries() {
        repeat(6) { server.enqueue(MockResponse().setResponseCode(500)) }
        OkUploaderFile.uploadFile(url, file().path, Message(), false, cb)
        assertEquals(listOf(false, SEND_MESSAGE_FAILED), next())
        assertEquals(6, server.requestCount)
        OkUploaderFile.uploadFile(dead, file().path, false, cb)
        assertEquals(listOf(-1, null), next())
    }

    @Test fun missingFile() {
        val m = listOf(Message(), Message())
        OkUploaderFile.uploadFile(url, "", m[0], false, cb)
        OkUploaderFile.uploadFile(url, "/no/such.jpg", m[1], false, cb)
        assertEquals(listOf(SEND_MESSAGE_FAILED, SEND_MESSAGE_FAILED), m.map { it.sendStatus })
        OkUploaderFile.uploadFile("", file().path, false, cb)
        OkUploaderFile.uploadFile(url, "/no/such.jpg", false, cb)
        assertEquals(listOf(listOf(-1, null), listOf(-1, null), null), listOf(got.poll(), got.poll(), got.poll(300, MILLISECONDS)))
        assertEquals(0, server.requestCount)
    }

    @Test fun progressAndRetry() {
        val s = ProgressRequestBody(data.inputStream(), null, null, 20000L, cb)
        assertArrayEquals(data, Buffer().also { s.writeTo(it) }.readByteArray())
        val f = ProgressRequestBody(null, file(), null, null, cb)
        val sink = object : ForwardingSink(Buffer()) { var retry = true
            override fun write(b: Buffer, n: Long) { super.write(b, n); if (retry) { retry = false; f.writeTo(Buffer()) } }
        }
        assertThrows(IOException::class.java) { f.writeTo(Okio.buffer(sink)) }
        val run = listOf("start", "0% 0/20000", "100% 20000/20000")
        assertEquals(run + run.take(2) + run, ev.filter { "$it".matches(Regex("start|(0|100)% .*")) })
    }

    private fun download(name: String?, u: String, dir: File?): List<Any?> {
        job = CoroutineScope(Dispatchers.IO).launch { downloadFileJob(name, u, dir, getApplication(), cb) }
        val end = System.nanoTime() + 20e9
        while (!job.isCompleted && System.nanoTime() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        return ev.toList().also { ev.clear() }
    }

    @Test fun downloads() {
        repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(data))) }
        val dir = File(getApplication().filesDir, "dl")
        val e = download(null, server.url("/d/pic.png?v=1").toString(), null) + download("b.bin", url, dir)
        val f = listOf(File(getApplication().cacheDir, "pic.png"), File(dir, "b.bin"))
        assertEquals(listOf(100, f[0], 100, f[1]), e.filter { it == 100 || it is File || it == "off main" })
        f.forEach { assertArrayEquals(data, it.readBytes()) }
    }

    @Test fun downloadErrorsAndCancel() {
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(1 shl 20))))
        assertEquals(listOf(FileNotFoundException::class.java), download(null, url, null))
        assertEquals(listOf(ConnectException::class.java), download(null, dead, null))
        cancelAt = 0
        assertEquals(listOf(0), download("c.bin", url, null))
        assertFalse(File(getApplication().cacheDir, "c.bin").exists())
    }
}
