/*
 * Generic result callback that carries a code and any data object.
 */
package com.elvator.chat.sdk.common.listener

interface PublicCallback {
    /** code: the HTTP code on success, -1 on failure; data: the result, or null. */
    fun back(code: Int, data: Any?)
}
