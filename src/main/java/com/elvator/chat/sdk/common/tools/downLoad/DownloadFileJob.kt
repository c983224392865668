/*
 * Downloads a URL into a file and reports speed, percentage progress, completion or error to a
 * DownloadCallback, switching to Dispatchers.Main for every callback. If no name is given, the
 * file name comes from getFileNameFromUrl, and if no folder is given, the file goes in the app
 * cache directory. The cancellation handler works out the same two fallbacks again to find the
 * partial file. The copy loop checks isActive before each write, so cancelling the calling
 * coroutine stops the copy, deletes the file and returns without any callback.
 */
package com.elvator.chat.sdk.common.tools.downLoad

import android.content.Context
import com.star.sdk.data.utils.WCommonUtil
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.downloadFileJob(
    fileName: String?,
    fileUrl: String,
    destinationDir: File?,
    context: Context,
    callback: DownloadCallback
) {

    // Both streams are declared outside try so that finally can close whichever ones were opened
    // before a failure.
    var input: InputStream? = null
    var output: FileOutputStream? = null
    try {

        // 2.文件名
        val actualFileName = fileName ?: getFileNameFromUrl(fileUrl)

        // 3.选择保存路径
        val saveDir = destinationDir ?: context.cacheDir // 默认使用缓存目录

        val saveFile = File(saveDir, actualFileName)

        WCommonUtil.wLog("文件缓存地址：${saveFile.absolutePath}")

        // 确保父目录存在
        saveFile.parentFile?.mkdirs()

        val connection = URL(fileUrl).openConnection()
        connection.connect()

        // URLConnection gives -1 when the server sends no length, and that turns off progress
        // reporting below.
        val totalSize = connection.contentLength
        input = connection.getInputStream()
        output = FileOutputStream(saveFile)

        val buffer = ByteArray(4096)
        var bytesRead: Int
        var downloadedBytes = 0L
        var bytesSpeed = 0L
        var lastUpdateTime = System.currentTimeMillis()

        while (input.read(buffer).also { bytesRead = it } != -1) {
            if (!isActive) { // 检查协程是否被取消
                input.close()
                output.close()
                saveFile.delete()
                return // 直接返回，不通过回调
            }

            output.write(buffer, 0, bytesRead)
            downloadedBytes += bytesRead
            bytesSpeed += bytesRead

            // 计算下载速度
            val currentTime = System.currentTimeMillis()
            val timeDiff = currentTime - lastUpdateTime
            // Speed is bytes since the last report divided by elapsed seconds. For example,
            // 3,145,728 bytes in 1,500 ms gives 2,097,152 B/s, shown as "2.00 MB/s". Rates of 1024
            // B/s or less are shown as whole B/s.
            if (timeDiff > 1000) { // 每秒更新一次速度
                val speed = bytesSpeed / (timeDiff / 1000.0)
                val speedStr = when {
                    speed > 1024 * 1024 -> String.format("%.2f MB/s", speed / (1024 * 1024))
                    speed > 1024 -> "${(speed / 1024).roundToInt()} KB/s"
                    else -> "${speed.toInt()} B/s"
                }
                withContext(Dispatchers.Main) {
                    callback.onDownloadSpeed(speedStr)
                }
                bytesSpeed = 0
                lastUpdateTime = currentTime
            }

            if (totalSize > 0) {
                // Multiplying before dividing keeps integer precision: 512 of 2,048 bytes gives
                // 25.
                val progress = (downloadedBytes * 100 / totalSize).toInt()
                withContext(Dispatchers.Main) {
                    callback.onDownloadProgress(progress)
                }
            }
        }
        output.flush()
        output.close()
        input.close()
        withContext(Dispatchers.Main) {
            callback.onDownloadComplete(saveFile)
        }
    } catch (e: CancellationException) {
        // cancelled while handing progress to the main thread: drop the partial file, call nothing
        File(destinationDir ?: context.cacheDir, fileName ?: getFileNameFromUrl(fileUrl)).delete()
        // Rethrown so that the cancellation still reaches the caller's scope instead of being
        // reported as an error.
        throw e
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            callback.onDownloadError(e)
        }
    } finally {
        // a failed or cancelled download leaves no open stream behind
        input?.close()
        output?.close()
    }
}
