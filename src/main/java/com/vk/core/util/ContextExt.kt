package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.core.content.ContextCompat

/** The activity this context is, or wraps; null for other contexts. */
fun Context.toActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

fun Context.getColorCompat(res: Int) = ContextCompat.getColor(this, res)
