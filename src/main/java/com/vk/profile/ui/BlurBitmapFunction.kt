/*
 * Serves as an RxJava map step that ignores its input and runs the constructor's bitmap through
 * the story-preview post-processor with Fresco's platform bitmap factory. A valid result is
 * returned in an Optional, and an invalid reference yields an empty Optional, which tells the
 * subscriber to show nothing.
 */
package com.vk.profile.ui

import android.graphics.Bitmap

import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.vk.core.util.Optional
import com.vk.imageloader.postprocessors.StoryPreviewPostProcessor

import io.reactivex.functions.Function

/**
 * Размываем изображение
 */
internal class BlurBitmapFunction(private val bitmap: Bitmap) : Function<Bitmap, Optional<Bitmap>> {
    override fun apply(bitmap: Bitmap): Optional<Bitmap> {
        val postProcessor = StoryPreviewPostProcessor.instance
        val bitmapRef = postProcessor.processBitmap(this.bitmap, ImagePipelineFactory.getInstance().getPlatformBitmapFactory())
        if (bitmapRef.isValid()) {
            // The result goes through Bitmap.createBitmap before the pooled reference is closed,
            // so the caller does not hold the closed reference.
            return Optional.of(Bitmap.createBitmap( bitmapRef.get() as Bitmap)).also { bitmapRef.close() }
        } else {
            return Optional.empty()
        }
    }
}
