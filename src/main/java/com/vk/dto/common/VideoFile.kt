/*
 * Reads a video's fields from JSON with 0, false or empty defaults; the image arrays become Image
 * objects only when present, otherwise null.
 */
package com.vk.dto.common

import org.json.JSONObject

/** A video: its size, length, preview images and stream address. */
class VideoFile(json: JSONObject) {
    val id = json.optInt("id")
    val ownerId = json.optInt("owner_id")
    val title: String = json.optString("title")
    val duration = json.optInt("duration")
    val restricted = json.optBoolean("restricted")
    val width = json.optInt("width")
    val height = json.optInt("height")
    val url: String = json.optString("url")
    val image: Image? = json.optJSONArray("image")?.let { Image(it) }
    val firstFrameImage: Image? = json.optJSONArray("first_frame")?.let { Image(it) }
    /**
     * The same Image as image, not the first frame.
     */
    val previewImage: Image?
        get() = image
}
