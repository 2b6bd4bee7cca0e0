/*
 * Sends every message to Android's Log, under the fixed tag unless a caller passes its own tag, so
 * the app's logging passes through this one object.
 */
package com.vk.log

import android.util.Log

/** The app's log: debug output, warnings, and failures with their cause. */
object L {
    private const val TAG = "Lite"

    @JvmStatic
    fun debug(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun debug(message: String) = Log.d(TAG, message)

    @JvmStatic
    fun warn(e: Throwable) = Log.w(TAG, e)

    @JvmStatic
    fun warn(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun error(message: String, error: Throwable?) = Log.e(TAG, message, error)

    /**
     * The throwable's toString becomes the message, so the log line names its class and message
     * before the stack trace.
     */
    @JvmStatic
    fun error(error: Throwable) = Log.e(TAG, error.toString(), error)
}
