package com.elvator.chat.sdk.common.tools.downLoad

import java.net.URL

/** The last path segment of the url, without query or fragment. */
fun getFileNameFromUrl(fileUrl: String): String = URL(fileUrl).path.substringAfterLast('/')
