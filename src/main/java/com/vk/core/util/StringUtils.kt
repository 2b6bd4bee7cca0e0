package com.vk.core.util

object StringUtils {
    /** "N items" from the plurals, or the zero text for 0. */
    @JvmStatic
    @JvmOverloads
    fun formatPlural(count: Int, pluralsRes: Int, zeroRes: Int, withSeparators: Boolean = true): String {
        val resources = AppContextHolder.context.resources
        if (count == 0) return resources.getString(zeroRes)
        val text = resources.getQuantityString(pluralsRes, count, count)
        return if (withSeparators) text.replace(count.toString(), "%,d".format(count)) else text
    }
}
