/*
 * Listener for the start of an upload and for progress on each write, with counts in bytes.
 */
package com.elvator.chat.sdk.common.tools.upload

/** Upload progress, reported by ProgressRequestBody while it writes the file. */
interface UploadFileCallback {
    fun onStart()

    /** progress is 0..100; speed is in bytes per second. */
    fun onProgress(bytesWritten: Long, contentLength: Long, progress: Int, speed: Double)
}
