/*
 * Defines the story sticker contract and two base implementations. A sticker draws its content in
 * its own coordinates, and draw first moves the canvas to the sticker's x and y. copy makes a
 * separate sticker at the same place, and the at helper carries the position across. TextSticker
 * draws a measured label on a rounded plate, and it is clickable only when it has both a type and
 * a value.
 */
package com.vk.attachpicker.stickers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * A sticker on a story: drawn at its place on the story's canvas. A clickable one (hashtag, place,
 * ...) names its kind and value, which go with the story to the server.
 */
interface ISticker {
    var x: Float
    var y: Float
    val width: Int
    val height: Int

    fun drawContent(canvas: Canvas)

    fun copy(): ISticker

    /**
     * Non-clickable by default; a sticker that returns a pair gives its kind and value.
     */
    fun clickable(): Pair<String, String>? = null

    fun draw(canvas: Canvas) {
        // Saving before and restoring after keeps the translation from shifting anything drawn
        // after this sticker, so drawContent can draw from 0,0.
        canvas.save()
        canvas.translate(x, y)
        drawContent(canvas)
        canvas.restore()
    }
}

/** A sticker keeping its place. */
abstract class BaseSticker : ISticker {
    override var x = 0f
    override var y = 0f

    /**
     * An extension on the new sticker: it copies the source's position onto the sticker and
     * returns it, so copy can end with .at(this) and keep its own type.
     */
    protected fun <T : ISticker> T.at(from: ISticker): T = apply {
        x = from.x
        y = from.y
    }
}

/** A label sticker: text on a rounded plate. */
open class TextSticker(val text: String, private val type: String?, private val value: String?) : BaseSticker() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 48f }
    private val plate = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xE6FFFFFF.toInt() }
    /**
     * Adds 24 pixels on each side of the measured text, matching the text's x of 24; text 100
     * pixels wide gives a width of 148.
     */
    override val width = paint.measureText(text).toInt() + 48
    override val height = 96

    override fun drawContent(canvas: Canvas) {
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), 24f, 24f, plate)
        // 64 is the text baseline inside the 96-pixel-high plate.
        canvas.drawText(text, 24f, 64f, paint)
    }

    override fun copy(): ISticker = TextSticker(text, type, value).at(this)

    override fun clickable() = if (type != null && value != null) type to value else null
}
