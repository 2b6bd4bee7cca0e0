/*
 * Draws the story's picture stretched to the view, with its stickers over it. It also serves as a
 * rendering layer, so the encoder can draw the same stickers onto each frame. Setting the picture,
 * or adding a sticker through addSticker, redraws the view.
 */
package com.vk.cameraui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.vk.attachpicker.stickers.ISticker
import com.vk.stories.StoryRenderingLayer

/** The story being edited: its picture with the stickers over it. */
class StoryEditorCanvas(context: Context) : View(context), StoryRenderingLayer {
    var picture: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Drawn in insertion order, so later stickers cover earlier ones; changing the list directly
     * does not redraw.
     */
    val stickers = ArrayList<ISticker>()

    fun addSticker(sticker: ISticker) {
        stickers.add(sticker)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A null source rectangle takes the whole bitmap, scaled to the view's current size.
        picture?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), null) }
        stickers.forEach { it.draw(canvas) }
    }

    /** On an encoded frame: the stickers only (the picture is the frame's source). */
    override fun draw(canvas: Canvas, timeMs: Long) = stickers.forEach { it.draw(canvas) }
}
