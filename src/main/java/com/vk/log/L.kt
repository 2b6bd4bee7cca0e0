package com.vk.log

import android.util.Log

/** The app's log: b and warning warnings, c and debug debug output, error failures with their cause. */
object L {
    private const val TAG = "Lite"

    @JvmStatic
    fun d(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun debug(msg: String) = Log.d(TAG, msg)

    @JvmStatic
    fun warn(e: Throwable) = Log.w(TAG, e)

    @JvmStatic
    fun error(e: Throwable) = Log.e(TAG, e.toString(), e)

    @JvmStatic
    fun b(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun c(message: String) = Log.d(TAG, message)

    @JvmStatic
    fun error(message: String, error: Throwable?) = Log.e(TAG, message, error)

    @JvmStatic
    fun warning(message: String) = Log.w(TAG, message)

}
