/*
 * Receives a loaded poll photo, caches it on the PhotoPoll, stores a copy scaled to the sticker
 * width and then refreshes the sticker with its params.
 */
package com.vk.stories.editor.multi

import android.graphics.Bitmap

import com.vk.dto.polls.PhotoPoll
import com.vk.dto.polls.PollBackground
import com.vk.stories.clickable.models.StoryPollStickerParams
import com.vk.stories.clickable.stickers.StoryPollSticker

import io.reactivex.functions.Consumer

import kotlin.math.roundToInt

internal class PollScaleConsumer(
    private val background: PollBackground,
    private val width: Int,
    private val sticker: StoryPollSticker,
    private val params: StoryPollStickerParams
) : Consumer<Bitmap> {

    override fun accept(t: Bitmap) {
        (background as PhotoPoll).bitmap = t
        // The height keeps the aspect ratio: a 1000×500 bitmap at width 300 gives 500 × 0.3 = 150.
        val height = (t.height * (width.toFloat() / t.width.toFloat())).roundToInt()
        background.scaledBitmap = Bitmap.createScaledBitmap(t, width, height, false)
        // Called last, so both bitmaps are already stored when the sticker updates.
        sticker.update(params)
    }
}
