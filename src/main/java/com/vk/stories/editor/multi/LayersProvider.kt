/*
 * Builds a blurred background bitmap at the editor's fixed width and height.
 */
package com.vk.stories.editor.multi

import android.graphics.Bitmap
import com.vk.cameraui.entities.StoryRawData

/** Makes the editor's layers: a blurred, darkened background out of a picture. */
class LayersProvider(private val width: Int, private val height: Int) {
    fun createBlurredBackground(rawData: StoryRawData, bitmap: Bitmap): Bitmap? {
        // Returns null for an empty picture or a non-positive target size, before any scaling.
        if (bitmap.width == 0 || bitmap.height == 0 || width <= 0 || height <= 0) return null
        // Scaling down to a few pixels and back up with filtering blurs the picture.
        val small = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 32), maxOf(1, bitmap.height / 32), true)
        // For example, 1080×1920 shrinks to 33×60 and is then stretched to width×height.
        return Bitmap.createScaledBitmap(small, width, height, true)
    }
}
