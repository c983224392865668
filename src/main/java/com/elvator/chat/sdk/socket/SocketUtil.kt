/*
 * Process-wide helper whose shown job is marking a message as failed and logging its id.
 */
package com.elvator.chat.sdk.socket

import android.content.Context
import com.elvator.chat.sdk.Constants
import com.elvator.chat.sdk.entity.Message
import com.star.sdk.data.utils.WCommonUtil

class SocketUtil private constructor() {

    companion object {
        @Volatile
        private var instance: SocketUtil? = null

        @JvmStatic
        fun getInstance(context: Context?): SocketUtil {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second check inside the lock stops two threads from both creating one.
            return instance ?: synchronized(this) {
                instance ?: SocketUtil().also { instance = it }
            }
        }
    }

    /** Marks the message as failed to send. */
    fun setMsgFailed(msg: Message) {
        msg.sendStatus = Constants.SEND_MESSAGE_FAILED
        WCommonUtil.wLogE("消息发送失败 id:${msg.id}")
    }
}
