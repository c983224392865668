/*
 * Robolectric tests of the chat file tools against a MockWebServer. They cover message and public
 * uploads with their retries and missing-file paths, ProgressRequestBody's progress events, and
 * downloadFileJob's files, thread and error reports. One object implements all four callback
 * interfaces. Upload results go to a blocking queue that is read with a timeout, while progress
 * and download events go to a shared list. Each test enqueues the answers it needs, and the server
 * shuts down after each test.
 */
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
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.*
import okhttp3.mockwebserver.*
import okio.Buffer
import okio.ForwardingSink
import okio.Okio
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
    /**
     * Loopback port 1, where the tests expect the connection to be refused.
     */
    private val deadUrl = "http://127.0.0.1:1/a.jpg"
    /**
     * A counting byte pattern, so a shifted or truncated copy fails assertArrayEquals.
     */
    private val data = ByteArray(20000) { it.toByte() }
    private val events = CopyOnWriteArrayList<Any?>()
    private val results = LinkedBlockingQueue<List<Any?>>()
    private lateinit var job: Job
    /**
     * 101 is above any percentage, so downloads finish unless a test lowers it; 0 cancels at the
     * first report.
     */
    private var cancelAt = 101
    private val callback = object : UploadCallback, PublicCallback, UploadFileCallback, DownloadCallback {
        override fun onUploadResult(success: Boolean, message: Message) {
            results += listOf(success, message.sendStatus)
        }

        override fun back(code: Int, data: Any?) {
            results += listOf(code, data)
        }

        override fun onStart() {
            events += "start"
        }

        override fun onProgress(bytesWritten: Long, contentLength: Long, progress: Int, speed: Double) {
            events += "$progress% $bytesWritten/$contentLength"
        }

        override fun onDownloadSpeed(speed: String) {}

        override fun onDownloadProgress(progress: Int) {
            recordOnMain(progress)
            if (progress >= cancelAt) job.cancel()
        }

        override fun onDownloadComplete(file: File) {
            recordOnMain(file)
        }

        override fun onDownloadError(error: Exception) {
            recordOnMain(error.javaClass)
        }

        fun recordOnMain(event: Any) {
            // Records "off main" instead of the event when a download callback runs on another
            // thread, so the thread rule shows in the assertions.
            events += if (Looper.getMainLooper().isCurrentThread) event else "off main"
        }
    }

    private fun sourceFile() = File(getApplication().cacheDir, "up.jpg").apply { writeBytes(data) }

    private fun nextResult() = results.poll(20, SECONDS)

    @After fun stop() = server.shutdown()

    @Test fun uploadsPutFileWithContentTypeAndReportSuccess() {
        repeat(2) { server.enqueue(MockResponse()) }
        OkUploaderFile.uploadFile(url, sourceFile().path, Message(), false, callback)
        assertEquals(listOf(true, SEND_MESSAGE_SUCCESS), nextResult())
        OkUploaderFile.uploadFile(url, sourceFile().path, true, callback)
        assertEquals(listOf(200, url), nextResult())
        for (type in listOf("image/*", "video/*")) {
            val request = server.takeRequest()
            assertEquals("PUT $type", "${request.method} ${request.getHeader("Content-Type")}")
            assertArrayEquals(data, request.body.readByteArray())
        }
    }

    @Test fun uploadFailsAfterFiveRetries() {
        // All six 500 answers are used, so an upload makes the first try plus five retries before
        // the message is marked failed.
        repeat(6) { server.enqueue(MockResponse().setResponseCode(500)) }
        OkUploaderFile.uploadFile(url, sourceFile().path, Message(), false, callback)
        assertEquals(listOf(false, SEND_MESSAGE_FAILED), nextResult())
        assertEquals(6, server.requestCount)
        // A refused connection also exhausts the public path's retries, ending in back(-1, null).
        OkUploaderFile.uploadFile(deadUrl, sourceFile().path, false, callback)
        assertEquals(listOf(-1, null), nextResult())
    }

    @Test fun uploadOfMissingFileFailsWithoutRequest() {
        val messages = listOf(Message(), Message())
        OkUploaderFile.uploadFile(url, "", messages[0], false, callback)
        OkUploaderFile.uploadFile(url, "/no/such.jpg", messages[1], false, callback)
        // Checked right after the calls, so an empty or missing path marks the message failed at
        // once, without any onUploadResult.
        assertEquals(listOf(SEND_MESSAGE_FAILED, SEND_MESSAGE_FAILED), messages.map { it.sendStatus })
        OkUploaderFile.uploadFile("", sourceFile().path, false, callback)
        OkUploaderFile.uploadFile(url, "/no/such.jpg", false, callback)
        // The plain polls show that the public failures arrive synchronously, and the timed third
        // poll finding nothing confirms that the message uploads reported nothing.
        assertEquals(listOf(listOf(-1, null), listOf(-1, null), null),
            listOf(results.poll(), results.poll(), results.poll(300, MILLISECONDS)))
        assertEquals(0, server.requestCount)
    }

    @Test fun progressBodyReportsProgressAndRestartsOnRetry() {
        // Built from a stream with an explicit length of 20000, this body must copy the data
        // unchanged.
        val streamBody = ProgressRequestBody(data.inputStream(), null, null, 20000L, callback)
        assertArrayEquals(data, Buffer().also { streamBody.writeTo(it) }.readByteArray())
        val fileBody = ProgressRequestBody(null, sourceFile(), null, null, callback)
        // On its first write, this sink starts a second writeTo of the same body, as a retry
        // would.
        val sink = object : ForwardingSink(Buffer()) {
            var retry = true

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                if (retry) {
                    retry = false
                    fileBody.writeTo(Buffer())
                }
            }
        }
        assertThrows(IOException::class.java) { fileBody.writeTo(Okio.buffer(sink)) }
        val run = listOf("start", "0% 0/20000", "100% 20000/20000")
        // Expected order: the stream body's full run, then the outer file write's start and 0%,
        // then the nested write's full run. The outer write then fails instead of reaching 100%.
        assertEquals(run + run.take(2) + run, events.filter { "$it".matches(Regex("start|(0|100)% .*")) })
    }

    private fun download(name: String?, fileUrl: String, dir: File?): List<Any?> {
        // downloadFileJob runs on the IO dispatcher while this thread drives the main looper,
        // since the callbacks are posted there.
        job = CoroutineScope(Dispatchers.IO).launch { downloadFileJob(name, fileUrl, dir, getApplication(), callback) }
        val deadline = System.nanoTime() + 20e9
        // Gives up after 20 seconds, so a hung download fails the test rather than blocking it.
        while (!job.isCompleted && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return events.toList().also { events.clear() }
    }

    @Test fun downloadsSaveFilesAndReportOnMainThread() {
        repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(data))) }
        val dir = File(getApplication().filesDir, "dl")
        // With a null name and dir, the file is saved under the cache dir with the name taken from
        // the URL path, here pic.png without its query.
        val reported = download(null, server.url("/d/pic.png?v=1").toString(), null) + download("b.bin", url, dir)
        val files = listOf(File(getApplication().cacheDir, "pic.png"), File(dir, "b.bin"))
        // No "off main" may appear, and each download must report 100 before its file.
        assertEquals(listOf(100, files[0], 100, files[1]), reported.filter { it == 100 || it is File || it == "off main" })
        files.forEach { assertArrayEquals(data, it.readBytes()) }
    }

    @Test fun downloadReportsErrorsAndStopsWhenCancelled() {
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(1 shl 20))))
        // A 404 reports FileNotFoundException alone, with no progress.
        assertEquals(listOf(FileNotFoundException::class.java), download(null, url, null))
        assertEquals(listOf(ConnectException::class.java), download(null, deadUrl, null))
        cancelAt = 0
        // Takes the 1 MiB body; cancelling at the first progress report leaves only 0 and no file
        // behind.
        assertEquals(listOf(0), download("c.bin", url, null))
        assertFalse(File(getApplication().cacheDir, "c.bin").exists())
        // The body breaks off partway through, so the download must end in an IOException.
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(data), 1024).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        assertEquals(IOException::class.java, download("e.bin", url, null).last())
        // No open descriptor may still point at e.bin, which shows the failed download closed its
        // file.
        assertFalse(File("/proc/self/fd").listFiles()!!.any { it.canonicalPath.endsWith("e.bin") })
    }
}
