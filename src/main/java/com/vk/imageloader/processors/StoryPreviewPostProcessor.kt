/*
 * Lets Fresco image requests apply the story blur: Fresco calls process with a destination bitmap
 * the size of the source.
 */
package com.vk.imageloader.processors

import com.facebook.imagepipeline.request.BasePostprocessor
import com.vk.imageloader.postprocessors.StoryPreviewPostProcessor as Blur

/** The blur of a story's preview, as a Fresco postprocessor for image views. */
class StoryPreviewPostProcessor : BasePostprocessor() {
    override fun process(dest: android.graphics.Bitmap, source: android.graphics.Bitmap) = Blur.instance.blurInto(source, dest)

    companion object {
        @JvmField
        val DEFAULT = StoryPreviewPostProcessor()
    }
}
