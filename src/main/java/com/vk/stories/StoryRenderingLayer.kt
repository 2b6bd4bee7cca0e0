/*
 * An implementation draws onto the frame's canvas for the given time.
 */
package com.vk.stories

import android.graphics.Canvas

/** A layer (stickers, drawing) drawn over each frame of an encoded story. */
interface StoryRenderingLayer {
    fun draw(canvas: Canvas, timeMs: Long)
}
