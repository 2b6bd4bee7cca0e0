/*
 * Blurs an image by scaling it down with filtering and drawing it scaled back up over the
 * destination. processBitmap takes a same-size bitmap from the pipeline's factory, and the caller
 * must close the returned reference.
 */
package com.vk.imageloader.postprocessors

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory

/** Blurs a story preview: drawn down to 1/8 of its size and back up, smoothed. */
class StoryPreviewPostProcessor private constructor() {
    fun processBitmap(source: Bitmap, factory: PlatformBitmapFactory): CloseableReference<Bitmap> {
        val ref = factory.createBitmap(source.width, source.height)
        blurInto(source, ref.get())
        return ref
    }

    fun blurInto(source: Bitmap, dest: Bitmap) {
        // Each side is divided by 8, with at least 1 pixel: a 1080×1920 source becomes 135×240,
        // and a 5-pixel-wide one becomes 1 pixel wide.
        val small = Bitmap.createScaledBitmap(source, maxOf(1, source.width / 8), maxOf(1, source.height / 8), true)
        Canvas(dest).drawBitmap(Bitmap.createScaledBitmap(small, dest.width, dest.height, true), 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
    }

    companion object {
        @JvmStatic
        val instance = StoryPreviewPostProcessor()
    }
}
