/*
 * Application that stores itself in INSTANT when created, so code without a Context can reach it.
 */
package com.elvator.chat.sdk

import android.app.Application

class ChatApplication : Application() {

    companion object {
        /** The running application, set in onCreate; null before that. */
        @JvmField
        var INSTANT: ChatApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        INSTANT = this
    }
}
