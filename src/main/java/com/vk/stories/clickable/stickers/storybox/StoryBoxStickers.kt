/*
 * Wraps a web page's static and animated images as bitmap stickers sized by the RenderableSticker;
 * the animated one swaps its bitmap to the frame chosen by setTime.
 */
package com.vk.stories.clickable.stickers.storybox

import android.graphics.Bitmap
import com.facebook.imagepipeline.animated.base.AnimatedImageResult
import com.vk.attachpicker.stickers.BaseSticker
import com.vk.attachpicker.stickers.ISticker
import com.vk.attachpicker.stickers.BitmapSticker
import com.vk.dto.stories.model.web.RenderableSticker

/** A web page's picture sticker. */
class StoryBoxImageSticker(bitmap: Bitmap, val sticker: RenderableSticker) : BitmapSticker(bitmap, sticker.width, sticker.height) {
    override fun copy(): ISticker = StoryBoxImageSticker(bitmap!!, sticker).at(this)
}

/** A web page's animated sticker; it shows the frame of the animation's time. */
class StoryBoxGifSticker(val result: AnimatedImageResult, val id: String, val sticker: RenderableSticker) :
    BitmapSticker(result.getFrame(0), sticker.width, sticker.height) {

    fun setTime(timeMs: Long) {
        if (result.frameCount == 0) return
        // Frames loop: with 40 ms frames and 25 frames, 1050 ms gives 26 % 25, which is frame 1.
        bitmap = result.getFrame(((timeMs / result.frameDurationMs) % result.frameCount).toInt())
    }

    /**
     * The copy starts on frame 0 until setTime is called on it.
     */
    override fun copy(): ISticker = StoryBoxGifSticker(result, id, sticker).at(this)
}
