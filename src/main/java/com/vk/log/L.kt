package com.vk.log

import android.util.Log

object L {
    @JvmStatic
    fun debug(message: String) {
        Log.d("Lite", message)
    }

    @JvmStatic
    fun a(message: String) = debug(message)
}
