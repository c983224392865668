/*
 * Chat message whose sendStatus starts as to-be-sent and becomes success or failed when an upload
 * ends.
 */
package com.elvator.chat.sdk.entity

import com.elvator.chat.sdk.Constants

/**
 * A chat message. sendStatus is one of Constants.SEND_MESSAGE_*; it is volatile because the upload
 * callbacks change it on OkHttp's threads.
 */
class Message(
    var id: String? = null,
    var content: String? = null,
    var type: Int = 0
) {
    @Volatile
    var sendStatus: Int = Constants.SEND_MESSAGE_TO_BE_SENT
}
