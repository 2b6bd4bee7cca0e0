/*
 * Draws its bitmap scaled into its width by height, whatever the bitmap's own size; a null bitmap
 * draws nothing, and copies share the same bitmap object.
 */
package com.vk.attachpicker.stickers

import android.graphics.Bitmap
import android.graphics.Canvas

/** A sticker that is a picture. */
open class BitmapSticker(var bitmap: Bitmap?, override val width: Int, override val height: Int) : BaseSticker() {
    override fun drawContent(canvas: Canvas) {
        // The null source rect means the whole bitmap is stretched into the destination.
        bitmap?.let { canvas.drawBitmap(it, null, android.graphics.Rect(0, 0, width, height), null) }
    }

    override fun copy(): ISticker = BitmapSticker(bitmap, width, height).at(this)
}
