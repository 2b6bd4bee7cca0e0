/*
 * Trims before parsing, so " 42 " gives 42; null, blank or non-numeric text gives 0.
 */
package com.vk.core.extensions

object StringExt {
    /** The number the text holds, or 0. */
    @JvmStatic
    fun toIntSafe(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0
}
