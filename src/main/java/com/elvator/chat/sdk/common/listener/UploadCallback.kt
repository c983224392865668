/*
 * Reports the final outcome of a message's file upload, together with the message.
 */
package com.elvator.chat.sdk.common.listener

import com.elvator.chat.sdk.entity.Message

interface UploadCallback {
    /** Called once per upload, after the last try, on an OkHttp thread. */
    fun onUploadResult(success: Boolean, msg: Message)
}
