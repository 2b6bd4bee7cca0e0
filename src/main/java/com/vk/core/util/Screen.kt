package com.vk.core.util

import android.content.Context
import android.content.res.Configuration
import kotlin.math.roundToInt

object Screen {
    @JvmStatic
    fun density() = AppContextHolder.context.resources.displayMetrics.density

    @JvmStatic
    fun dp(value: Int): Int = (value * density()).roundToInt()

    @JvmStatic
    fun width() = AppContextHolder.context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dpFloat(value: Float): Float = value * density()

    @JvmStatic
    fun dpToPx(value: Float): Int = (value * density()).roundToInt()

    @JvmStatic
    fun height() = AppContextHolder.context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun displayHeight() = height()

    @JvmStatic
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600 ||
        context.resources.configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)
}
