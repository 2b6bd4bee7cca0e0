/*
 * A null query normalizes to an empty string, and lower-casing follows the device's default
 * locale.
 */
package com.vk.stickers

import java.util.Locale

object StickerSearchUtils {
    /** The query as gifts and stickers are matched against it: trimmed, lower case, single spaces. */
    @JvmStatic
    fun normalizeQuery(query: String?): String =
        (query ?: "").trim().lowercase(Locale.getDefault()).replace(Regex("\\s+"), " ")
}
