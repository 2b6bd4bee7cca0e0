package com.vk.dto.common

import org.json.JSONArray
import org.json.JSONObject

class ImageSize(val url: String, val width: Int, val height: Int)

/** The sizes one picture comes in, smallest first. */
class Image(private val sizes: List<ImageSize>) {
    fun getImageSizes(): List<ImageSize> = sizes

    fun getImageAt(index: Int): ImageSize? = sizes.getOrNull(index)

    fun isEmpty() = sizes.isEmpty()

    /** The smallest size at least this wide (or the largest); with fallback, any size rather than none. */
    fun getImageByWidth(width: Int, fallback: Boolean): ImageSize? =
        sizes.firstOrNull { it.width >= width } ?: if (fallback) sizes.lastOrNull() else null

    /** The size at the index, or with fallback the nearest there is. */
    fun findSize(index: Int, fallback: Boolean): ImageSize? =
        sizes.getOrNull(index) ?: if (fallback) sizes.getOrNull(index.coerceIn(0, maxOf(0, sizes.size - 1))) else null

    companion object {
        fun parse(array: JSONArray?): Image = Image((0 until (array?.length() ?: 0)).map {
            val o: JSONObject = array!!.getJSONObject(it)
            ImageSize(o.optString("url"), o.optInt("width"), o.optInt("height"))
        }.sortedBy { it.width })
    }
}
