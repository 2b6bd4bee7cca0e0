package com.vk.dto.common

import org.json.JSONArray
import kotlin.math.abs

/** The sizes one picture comes in. */
class Image(json: JSONArray) {
    class Size(val width: Int, private val url: String) {
        fun getUrl() = url
    }

    val sizes = (0 until json.length()).map { json.getJSONObject(it).let { s -> Size(s.optInt("width"), s.optString("url")) } }

    /** The size whose width is nearest the given one. */
    fun getClosestSize(width: Int): Size? = sizes.minByOrNull { abs(it.width - width) }
}
