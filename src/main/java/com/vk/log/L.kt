package com.vk.log

import android.util.Log

object L {
    private const val TAG = "Lite"

    @JvmStatic
    fun debug(message: String) = Log.d(TAG, message)

    @JvmStatic
    fun warning(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun error(error: Throwable) = Log.e(TAG, error.toString(), error)
}
