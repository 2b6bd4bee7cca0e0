package com.vk.core.util

import kotlin.math.roundToInt

object Screen {
    @JvmStatic
    fun density() = AppContextHolder.context.resources.displayMetrics.density

    @JvmStatic
    fun dp(value: Int): Int = (value * density()).roundToInt()

    @JvmStatic
    fun dp(value: Float): Int = (value * density()).roundToInt()

    @JvmStatic
    fun dpToPx(value: Float): Int = dp(value)

    @JvmStatic
    fun height() = AppContextHolder.context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun dpFloat(value: Float): Int = (value * density()).roundToInt()

    /** Smallest side of at least 600dp. */
    @JvmStatic
    fun isTablet(context: android.content.Context?) =
        (context ?: AppContextHolder.context).resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isTablet() = isTablet(null)

    @JvmStatic
    fun getDisplayWidth() = width()

    @JvmStatic
    fun getWidth(context: android.content.Context) = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun width() = AppContextHolder.context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun displayHeight() = height()

    @JvmStatic
    fun isLandscape(context: android.content.Context) =
        context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
}
