/*
 * Stores each bitmap emitted by an Rx stream into the holder's raw data, and does nothing when
 * that raw data is null.
 */
package com.vk.stories.editor.multi

import android.graphics.Bitmap

import com.vk.cameraui.entities.StoryRawDataHolder

import io.reactivex.functions.Consumer

internal class PhotoBitmapConsumer(private val source: StoryRawDataHolder) : Consumer<Bitmap> {

    override fun accept(t: Bitmap) {
        source.rawData?.bitmap = t
    }
}
