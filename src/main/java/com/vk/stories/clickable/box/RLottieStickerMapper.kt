/*
 * Rx mapper that turns loaded animated sticker info into an RLottie sticker. It picks
 * RLottieSticker with pack and sticker ids when the pack id is nonzero and BaseRLottieSticker
 * otherwise, and passes the optional text to both.
 */
package com.vk.stories.clickable.box

import com.vk.attachpicker.stickers.BaseRLottieSticker
import com.vk.attachpicker.stickers.RLottieSticker
import com.vk.dto.stickers.AnimatedStickerInfo
import com.vk.dto.stories.model.actions.ActionSticker

import io.reactivex.functions.Function

internal class RLottieStickerMapper(
  private val actionSticker: ActionSticker,
  private val text: String?
) : Function<AnimatedStickerInfo, BaseRLottieSticker> {

  override fun apply(info: AnimatedStickerInfo): BaseRLottieSticker {
    return if (actionSticker.getPackId() != 0) {
      RLottieSticker(
        packId = actionSticker.getPackId(),
        stickerId = actionSticker.getStickerId(),
        info = info,
        text = text
      )
    } else {
      // The pack id passed here is always 0.
      BaseRLottieSticker(info, text, actionSticker.getPackId())
    }
  }
}
