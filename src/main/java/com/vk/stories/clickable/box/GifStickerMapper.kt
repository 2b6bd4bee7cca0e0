/*
 * Rx mapper that turns a loaded Fresco image reference into a GIF story-box sticker for the given
 * RenderableSticker, taking the animated image result out of the reference.
 */
package com.vk.stories.clickable.box

import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import com.facebook.imagepipeline.image.CloseableImage
import com.vk.dto.stories.model.web.RenderableSticker
import com.vk.stories.clickable.stickers.storybox.StoryBoxGifSticker

import io.reactivex.functions.Function

internal class GifStickerMapper(private val sticker: RenderableSticker) :
  Function<CloseableReference<CloseableImage>, StoryBoxGifSticker> {

  override fun apply(reference: CloseableReference<CloseableImage>): StoryBoxGifSticker {
    // The cast is unchecked, so a non-animated image throws ClassCastException here.
    val animRes = (reference.get() as CloseableAnimatedImage).imageResult
    return StoryBoxGifSticker(animRes, "0", sticker)
  }
}
