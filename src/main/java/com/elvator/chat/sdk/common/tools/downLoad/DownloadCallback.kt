/*
 * Events that a file download reports: speed text, percent progress, the saved file, or the error
 * that stopped it.
 */
package com.elvator.chat.sdk.common.tools.downLoad

import java.io.File

/** Download events; downloadFileJob calls them on the main thread. */
interface DownloadCallback {
    fun onDownloadSpeed(speed: String)

    fun onDownloadProgress(progress: Int)

    fun onDownloadComplete(file: File)

    fun onDownloadError(e: Exception)
}
