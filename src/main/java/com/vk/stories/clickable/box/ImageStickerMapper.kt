/*
 * Rx mapper that wraps a decoded Bitmap together with the fixed RenderableSticker into a
 * StoryBoxImageSticker, with no further processing of the bitmap.
 */
package com.vk.stories.clickable.box

import android.graphics.Bitmap

import com.vk.dto.stories.model.web.RenderableSticker
import com.vk.stories.clickable.stickers.storybox.StoryBoxImageSticker

import io.reactivex.functions.Function

internal class ImageStickerMapper(private val sticker: RenderableSticker) :
  Function<Bitmap, StoryBoxImageSticker> {

  override fun apply(bitmap: Bitmap): StoryBoxImageSticker = StoryBoxImageSticker(bitmap, sticker)
}
