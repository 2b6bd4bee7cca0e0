/*
 * Defines the story stickers. Most are TextSticker subclasses whose constructor strings come from
 * their params, while the poll sticker draws its own question over a background bitmap.
 */
package com.vk.stories.clickable.stickers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.vk.attachpicker.stickers.BaseSticker
import com.vk.attachpicker.stickers.ISticker
import com.vk.attachpicker.stickers.TextSticker
import com.vk.dto.geo.GeoLocation
import com.vk.dto.polls.PhotoPoll
import com.vk.stories.clickable.models.StoryHashtagParams
import com.vk.stories.clickable.models.StoryPollStickerParams
import com.vk.stories.clickable.models.time.TimeStickerInfo

class StoryHashtagSticker(val params: StoryHashtagParams) : TextSticker("#${params.hashtag}", "hashtag", params.hashtag)

/**
 * A location with no title gives an empty text; the id goes in as a string.
 */
class StoryGeoSticker(val location: GeoLocation) : TextSticker(location.title.orEmpty(), "place", location.id.toString())

class StoryMusicSticker(val track: String) : TextSticker("\u266A $track", "music", track)

/**
 * Date parts are not zero-padded: day 5 of month 3 reads '5.3'.
 */
class StoryTimerSticker(val info: TimeStickerInfo) :
    TextSticker("${info.title} ${info.time.day}.${info.time.month}.${info.time.year}", "time", info.type)

/** A poll: its question over the poll's background picture, once that is scaled to the sticker. */
class StoryPollSticker(private var params: StoryPollStickerParams, override val width: Int) : BaseSticker() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 48f }
    private var background: Bitmap? = null
    /**
     * 160 until a background bitmap is set, then the bitmap's height.
     */
    override val height: Int
        get() = background?.height ?: 160

    fun update(params: StoryPollStickerParams) {
        this.params = params
        // Only a PhotoPoll background supplies a bitmap; any other background, or a null one,
        // clears it, so the height falls back to 160.
        background = (params.background as? PhotoPoll)?.scaledBitmap
    }

    override fun drawContent(canvas: Canvas) {
        background?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        canvas.drawText(params.question, 24f, 64f, paint)
    }

    override fun copy(): ISticker = StoryPollSticker(params, width).also {
        // The constructor leaves background null, so update is what gives the copy its bitmap.
        it.update(params)
        it.x = x
        it.y = y
    }
}
