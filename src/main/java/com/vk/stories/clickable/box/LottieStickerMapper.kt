/*
 * Rx mapper that turns a loaded Lottie composition into a sticker. It picks the pack-aware
 * PackLottieSticker when the action sticker has a nonzero pack id and a plain LottieSticker
 * otherwise, and passes the optional text to both.
 */
package com.vk.stories.clickable.box

import com.airbnb.lottie.LottieComposition
import com.vk.attachpicker.stickers.LottieSticker
import com.vk.attachpicker.stickers.PackLottieSticker
import com.vk.dto.stories.model.actions.ActionSticker

import io.reactivex.functions.Function

internal class LottieStickerMapper(
  private val actionSticker: ActionSticker,
  private val text: String?
) : Function<LottieComposition, LottieSticker> {

  override fun apply(composition: LottieComposition): LottieSticker {
    return if (actionSticker.getPackId() != 0) {
      PackLottieSticker(
        packId = actionSticker.getPackId(),
        stickerId = actionSticker.getStickerId(),
        composition = composition,
        text = text
      )
    } else {
      // The pack id passed here is always 0.
      LottieSticker(composition, text, actionSticker.getPackId())
    }
  }
}
