package com.vk.core.util

import java.text.NumberFormat

object StringUtils {
    /** A counter as a badge shows it: 1 234 as "1.2K", a million as "1M". */
    @JvmStatic
    fun formatCount(count: Long): String = when {
        count >= 1_000_000 -> "${count / 1_000_000}M"
        count >= 10_000 -> "${count / 1000}K"
        count >= 1000 -> "${count / 1000}.${count % 1000 / 100}K"
        else -> count.toString()
    }

    /** "N items" from the plurals, or the zero text for 0. */
    @JvmStatic
    @JvmOverloads
    fun formatPlural(count: Int, pluralsRes: Int, zeroRes: Int, withSeparators: Boolean = true): String {
        val resources = AppContextHolder.context.resources
        if (count == 0) return resources.getString(zeroRes)
        val text = resources.getQuantityString(pluralsRes, count, count)
        return if (withSeparators) text.replace(count.toString(), "%,d".format(count)) else text
    }

    /** The number with the locale's digit grouping. */
    @JvmStatic
    fun formatNumber(value: Int): String = NumberFormat.getIntegerInstance().format(value)
}
