package com.vk.log

import android.util.Log

/** The app's log: b warnings, c debug output, error failures with their cause. */
object L {
    private const val TAG = "Lite"

    @JvmStatic
    fun b(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun c(message: String) = Log.d(TAG, message)

    @JvmStatic
    fun error(message: String, error: Throwable?) = Log.e(TAG, message, error)
}
