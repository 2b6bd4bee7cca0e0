/*
 * Animated stickers on two engines: Lottie, driven by a composition, and rlottie, driven by an
 * AnimatedStickerInfo. Each instance makes its own drawable from the shared source, so a copy gets
 * a new drawable over the same composition or info. The pack subclasses add a sticker id and
 * override copy, so a copy keeps both its class and that id.
 */
package com.vk.attachpicker.stickers

import android.graphics.Canvas
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.vk.dto.stickers.AnimatedStickerInfo
import com.vk.rlottie.RLottieDrawable

/** An animated sticker drawn by Lottie; a pack one also keeps its sticker's id. */
open class LottieSticker(val composition: LottieComposition, val text: String?, val packId: Int) : BaseSticker() {
    /**
     * The drawable is private to each instance and is never passed to copies.
     */
    private val drawable = LottieDrawable().apply { setComposition(composition) }
    /**
     * The size comes from the composition's bounds, not from any value the caller passes.
     */
    override val width = composition.bounds.width()
    override val height = composition.bounds.height()

    override fun drawContent(canvas: Canvas) = drawable.draw(canvas)

    override fun copy(): ISticker = LottieSticker(composition, text, packId).at(this)
}

class PackLottieSticker(packId: Int, val stickerId: Int, composition: LottieComposition, text: String?) :
    LottieSticker(composition, text, packId) {
    /**
     * Without this override, the inherited copy would make a plain LottieSticker and drop
     * stickerId.
     */
    override fun copy(): ISticker = PackLottieSticker(packId, stickerId, composition, text).at(this)
}

/** An animated sticker drawn by rlottie. */
open class BaseRLottieSticker(val info: AnimatedStickerInfo, val text: String?, val packId: Int) : BaseSticker() {
    /**
     * rlottie gets the animation and the target size from info, and the sticker's own width and
     * height are that same size.
     */
    private val drawable = RLottieDrawable(info.animation, info.width, info.height)
    override val width = info.width
    override val height = info.height

    override fun drawContent(canvas: Canvas) = drawable.draw(canvas)

    override fun copy(): ISticker = BaseRLottieSticker(info, text, packId).at(this)
}

class RLottieSticker(packId: Int, val stickerId: Int, info: AnimatedStickerInfo, text: String?) : BaseRLottieSticker(info, text, packId) {
    /**
     * Overridden for the same reason as the Lottie pack sticker: to keep the class and the
     * stickerId.
     */
    override fun copy(): ISticker = RLottieSticker(packId, stickerId, info, text).at(this)
}
