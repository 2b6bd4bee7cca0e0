/*
 * Picks one of a picture's sizes by index, by minimum width or by nearest width; parse sorts the
 * sizes by width, while the primary constructor keeps them as given. With widths 130, 604 and 807,
 * a request for 500 gets 604, and one for 1000 gets 807 only with fallback. findSize with fallback
 * clamps the index, so 5 gives the size at 2 and -1 the first; nearest-width ties go to the
 * narrower size.
 */
package com.vk.dto.common

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

/** The sizes one picture comes in, smallest first. */
class Image(private val sizes: List<ImageSize>) {
    /**
     * Goes through parse, so these sizes come sorted by width.
     */
    constructor(json: JSONArray) : this(parse(json).getImageSizes())

    fun getImageSizes(): List<ImageSize> = sizes

    fun getImageAt(index: Int): ImageSize? = sizes.getOrNull(index)

    fun isEmpty() = sizes.isEmpty()

    /** The smallest size at least this wide (or the largest); with fallback, any size rather than none. */
    fun getImageByWidth(width: Int, fallback: Boolean): ImageSize? =
        sizes.firstOrNull { it.width >= width } ?: if (fallback) sizes.lastOrNull() else null

    /** The size at the index, or with fallback the nearest there is. */
    fun findSize(index: Int, fallback: Boolean): ImageSize? =
        sizes.getOrNull(index) ?: if (fallback) sizes.getOrNull(index.coerceIn(0, maxOf(0, sizes.size - 1))) else null

    /** The size whose width is nearest the given one. */
    fun getClosestSize(width: Int): ImageSize? = sizes.minByOrNull { abs(it.width - width) }

    companion object {
        fun parse(array: JSONArray?): Image = Image((0 until (array?.length() ?: 0)).map {
            // The non-null assertion runs only for a non-null array, since a null array gives an
            // empty range and an empty Image.
            val o: JSONObject = array!!.getJSONObject(it)
            ImageSize(o.optString("url"), o.optInt("width"), o.optInt("height"))
        }.sortedBy { it.width })
    }
}
