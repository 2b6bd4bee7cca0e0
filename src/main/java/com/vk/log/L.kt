package com.vk.log

import android.util.Log

/** The app's log. */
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
}
