/*
 * A StickerArranger sets a sticker's position for a canvas size. The default one centers it, so a
 * 200-wide sticker on a 1080-wide canvas gets x 440.
 */
package com.vk.stories.clickable

import com.vk.attachpicker.stickers.ISticker

/** Where a new sticker goes on a canvas of the given size. */
fun interface StickerArranger {
    fun arrange(sticker: ISticker, width: Int, height: Int)
}

/** New stickers go to the middle of the story. */
fun defaultStickerArranger() = StickerArranger { sticker, width, height ->
    sticker.x = (width - sticker.width) / 2f
    sticker.y = (height - sticker.height) / 2f
}

/** Where a span sits on one line of a text layout. */
data class SpannablePosition<T>(val span: T, val bounds: android.graphics.RectF, val text: String)
