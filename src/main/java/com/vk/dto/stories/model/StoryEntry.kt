package com.vk.dto.stories.model

import com.vk.dto.common.VideoFile
import org.json.JSONObject

/** One story (here one item of a live cover): a photo, or a video with its preview. */
class StoryEntry(json: JSONObject) {
    val id = json.optInt("id")
    val text: String = json.optString("text")
    private val type = json.optString("type")
    private val url = json.optString("url")
    private val preview = json.optString("preview")
    val video: VideoFile? = json.optJSONObject("video")?.let { VideoFile(it) }

    fun getPreviewUrl(small: Boolean): String? = preview

    fun getImageUrl(width: Int): String? = url

    fun isPreviewOnly() = url.isEmpty() && preview.isNotEmpty()

    fun isPhoto() = type == "photo"

    fun getVideoUrl(): String? = video?.url
}
