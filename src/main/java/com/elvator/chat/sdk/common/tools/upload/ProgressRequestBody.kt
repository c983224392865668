/*
 * A RequestBody that streams from an InputStream, or from a File when there is no stream, and
 * reports its start and throttled progress to an UploadFileCallback while OkHttp writes it. Each
 * writeTo call takes a new attempt number. When OkHttp writes the body again, callbacks from the
 * older write are dropped and its loop ends with an IOException, so only the newest attempt
 * reaches the callback. lastWritten and lastTime hold the throttle state and are reset at the
 * start of each write.
 */
package com.elvator.chat.sdk.common.tools.upload

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import okio.Source

/*
* 自定义RequestBody，可监听文件上传进度
*/
class ProgressRequestBody(
    private val inputStream: InputStream?,
    private val file: File?, // 支持File
    private val mediaType: MediaType?,
    private val fileSize: Long?, // 文件大小
    private val callback: UploadFileCallback // 进度回调
) : RequestBody() {

    private var lastWritten: Long = 0
    private var lastTime: Long = 0

    // 每次写入时递增的ID，用于标识当前上传尝试
    private val attemptId = AtomicInteger(0)

    // 返回媒体类型（如"image/*"）
    override fun contentType(): MediaType? = mediaType

    // 返回文件总大小
    override fun contentLength(): Long {
        // A File takes precedence over fileSize. With neither, the length is 0, and progress then
        // stays at 0%.
        if (file != null) return file.length()
        if (fileSize != null) return fileSize
        return 0
    }

    // 核心：写入数据时实时回调进度
    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val currentAttemptId = attemptId.incrementAndGet()
        // The stream is preferred, and file must be non-null when no stream was given.
        val source: Source = if (inputStream != null) Okio.source(inputStream) else Okio.source(file!!)
        val totalLength = contentLength()
        lastTime = System.currentTimeMillis()
        lastWritten = 0

        // 只转发当前尝试的开始和进度回调，其余方法直接委托
        val attemptCallback = object : UploadFileCallback by callback {
            private fun isCurrentAttempt(): Boolean = attemptId.get() == currentAttemptId

            override fun onStart() {
                if (isCurrentAttempt()) {
                    callback.onStart()
                }
            }

            override fun onProgress(bytesWritten: Long, contentLength: Long, progress: Int, speed: Double) {
                if (isCurrentAttempt()) {
                    callback.onProgress(bytesWritten, contentLength, progress, speed)
                }
            }
        }

        attemptCallback.onStart()
        // An initial 0% report is sent before any bytes move.
        attemptCallback.onProgress(0, totalLength, 0, 0.0)

        source.use {
            val bufferedSource = Okio.buffer(it)
            var totalBytesRead: Long = 0
            var bytesRead: Long

            // Each pass reads up to 8,192 bytes into the sink's buffer and then flushes that
            // chunk, so the byte count follows data pushed downstream.
            while (bufferedSource.read(sink.buffer(), 8192L).also { count -> bytesRead = count } != -1L) {
                // Check if this upload task has been superseded by a retry
                if (attemptId.get() != currentAttemptId) {
                    throw IOException("Upload attempt #$currentAttemptId was cancelled due to retry.")
                }

                sink.flush()
                totalBytesRead += bytesRead

                val currentTime = System.currentTimeMillis()
                val timeSinceLastUpdate = currentTime - lastTime

                // Reports at most once a second, plus once when the last byte is read. For
                // example, 8,192 of 32,768 bytes gives 25%.
                if (timeSinceLastUpdate > 1000 || totalBytesRead == totalLength) {
                    val progress = if (totalLength > 0) (totalBytesRead * 100 / totalLength).toInt() else 0
                    // The speed is in bytes per second: 204,800 bytes since the last report over
                    // 1,600 ms gives 128,000. Zero elapsed time gives 0.0 and avoids dividing by
                    // zero.
                    val speed = if (timeSinceLastUpdate > 0) {
                        val deltaBytes = totalBytesRead - lastWritten
                        deltaBytes.toDouble() / timeSinceLastUpdate * 1000
                    } else 0.0
                    attemptCallback.onProgress(totalBytesRead, totalLength, progress, speed)
                    lastTime = currentTime
                    lastWritten = totalBytesRead
                }
            }
        }
    }
}
