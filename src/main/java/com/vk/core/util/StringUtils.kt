package com.vk.core.util

import java.text.NumberFormat

object StringUtils {
    /** The number with the locale's digit grouping. */
    @JvmStatic
    fun formatNumber(value: Int): String = NumberFormat.getIntegerInstance().format(value)
}
