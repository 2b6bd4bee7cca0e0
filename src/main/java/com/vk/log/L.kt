package com.vk.log

import android.util.Log

/** The app's log: b and warning warnings, a, c, d and debug debug output, error failures with their cause. */
object L {
    private const val TAG = "Lite"

    @JvmStatic
    fun d(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun b(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun c(message: String) = Log.d(TAG, message)

    @JvmStatic
    fun debug(message: String) = c(message)

    @JvmStatic
    fun a(message: String) = c(message)

    @JvmStatic
    fun warn(e: Throwable) = Log.w(TAG, e)

    @JvmStatic
    fun warn(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun error(message: String, error: Throwable?) = Log.e(TAG, message, error)

    @JvmStatic
    fun warning(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun error(error: Throwable) = Log.e(TAG, error.toString(), error)
}
