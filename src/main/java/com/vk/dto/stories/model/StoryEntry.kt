package com.vk.dto.stories.model

import com.vk.dto.common.Image
import org.json.JSONObject

class StoryPhoto(val image: Image)

class StoryVideo(val firstFrameImage: Image?, val previewImage: Image?, val width: Int, val height: Int, val url: String, val id: Int)

/** The music a story carries as a clickable sticker. */
class ClickableMusic(private val track: String) {
    fun getTrack(): String = track
}

class ClickableStickers(val music: ClickableMusic?) {
    fun hasMusic() = music != null
}

/** One story: a photo or a video of its owner, posted at date (ms). */
class StoryEntry(
    val id: Int,
    val ownerId: Int,
    val date: Long,
    val photo: StoryPhoto,
    val video: StoryVideo?,
    val musicInVideo: Boolean = false,
    val clickableStickers: ClickableStickers? = null
) {
    /** The server's answer the story was read from. */
    var json: String? = null
        private set

    fun isPhoto() = video == null

    fun getVideoUrl(): String = video?.url ?: ""

    fun getVideoPreviewUrl(): String = video?.previewImage?.getImageAt(0)?.url ?: ""

    fun getVideoId(): Int = video?.id ?: 0

    fun getClickableMusic(): ClickableMusic? = clickableStickers?.music

    companion object {
        fun parse(o: JSONObject): StoryEntry {
            val video = o.optJSONObject("video")?.let {
                StoryVideo(Image.parse(it.optJSONArray("first_frame")), Image.parse(it.optJSONArray("image")),
                    it.optInt("width"), it.optInt("height"), it.optString("url"), it.optInt("id"))
            }
            val music = o.optString("music").takeIf { it.isNotEmpty() }?.let { ClickableStickers(ClickableMusic(it)) }
            return StoryEntry(o.getInt("id"), o.getInt("owner_id"), o.getLong("date") * 1000,
                StoryPhoto(Image.parse(o.optJSONObject("photo")?.optJSONArray("sizes"))), video,
                o.optBoolean("music_in_video"), music).also { it.json = o.toString() }
        }
    }
}
