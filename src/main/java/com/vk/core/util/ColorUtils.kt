package com.vk.core.util

import androidx.core.graphics.ColorUtils as CoreColorUtils

object ColorUtils {
    /** The colour a fraction of the way from one colour to the other. */
    @JvmStatic
    fun blend(from: Int, to: Int, fraction: Float) = CoreColorUtils.blendARGB(from, to, fraction.coerceIn(0f, 1f))
}
