/*
 * Models stories and live-cover items as StoryEntry, built by parse from a story object or by
 * parseCover from a cover item. A null video marks a photo entry, and the video getters then fall
 * back to "" or 0. Only parseCover sets text and preview, so entries from parse keep both empty
 * and are never preview-only.
 */
package com.vk.dto.stories.model

import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.common.VideoFile
import org.json.JSONObject

class StoryPhoto(val image: Image)

/** The music a story carries as a clickable sticker. */
class ClickableMusic(private val track: String) {
    fun getTrack(): String = track
}

class ClickableStickers(val music: ClickableMusic?) {
    fun hasMusic() = music != null
}

/** One story (or one item of a community's live cover): a photo or a video of its owner, posted at date (ms). */
class StoryEntry(
    val id: Int,
    val ownerId: Int,
    val date: Long,
    val photo: StoryPhoto,
    val video: VideoFile?,
    val musicInVideo: Boolean = false,
    val clickableStickers: ClickableStickers? = null
) {
    /** The server's answer the story was read from. */
    var json: String? = null
        private set

    /** A cover item's caption. */
    var text: String = ""
        private set
    private var preview = ""

    fun isPhoto() = video == null

    fun getVideoUrl(): String = video?.url ?: ""

    fun getVideoPreviewUrl(): String = video?.previewImage?.getImageAt(0)?.url ?: ""

    fun getVideoId(): Int = video?.id ?: 0

    fun getClickableMusic(): ClickableMusic? = clickableStickers?.music

    fun getPreviewUrl(small: Boolean): String? = preview

    fun getImageUrl(width: Int): String? = photo.image.getImageByWidth(width, true)?.url

    /**
     * True when no image URL comes back for width 0 while a preview is set, which only a
     * parseCover item can have.
     */
    fun isPreviewOnly() = getImageUrl(0).isNullOrEmpty() && preview.isNotEmpty()

    companion object {
        fun parse(o: JSONObject): StoryEntry {
            val video = o.optJSONObject("video")?.let { VideoFile(it) }
            val music = o.optString("music").takeIf { it.isNotEmpty() }?.let { ClickableStickers(ClickableMusic(it)) }
            // Dates come in seconds and are kept in ms, e.g. 1600 becomes 1600000. id, owner_id
            // and date are required, so getInt or getLong throw JSONException when one is missing.
            return StoryEntry(o.getInt("id"), o.getInt("owner_id"), o.getLong("date") * 1000,
                StoryPhoto(Image.parse(o.optJSONObject("photo")?.optJSONArray("sizes"))), video,
                o.optBoolean("music_in_video"), music).also { it.json = o.toString() }
        }

        /** An item of a community's live cover: id, text, type (photo or video), url, preview and video. */
        fun parseCover(o: JSONObject): StoryEntry {
            val url = o.optString("url")
            // A "photo" type never gets a video, even if one is sent; other types take it when
            // present.
            val video = if (o.optString("type") == "photo") null else o.optJSONObject("video")?.let { VideoFile(it) }
            // Owner and date are 0. An empty url gives an image with no sizes, else one size with
            // 0 width and height.
            return StoryEntry(o.optInt("id"), 0, 0, StoryPhoto(Image(if (url.isEmpty()) emptyList() else listOf(ImageSize(url, 0, 0)))), video)
                .also {
                    it.text = o.optString("text")
                    it.preview = o.optString("preview")
                }
        }
    }
}
