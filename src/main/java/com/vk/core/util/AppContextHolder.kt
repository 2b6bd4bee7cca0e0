package com.vk.core.util

import android.content.Context

/** The application context, set once by the Application before anything reads it. */
object AppContextHolder {
    @JvmStatic
    lateinit var context: Context
}
