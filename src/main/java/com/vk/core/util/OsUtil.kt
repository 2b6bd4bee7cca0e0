package com.vk.core.util

import android.os.Build

object OsUtil {
    @JvmStatic
    fun isAtLeastM() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun hasOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
