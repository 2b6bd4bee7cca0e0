/*
 * Carries a story's bitmap, background bitmap and restored flag, with a mutable holder that lets
 * several objects share and replace the current data.
 */
package com.vk.cameraui.entities

import android.graphics.Bitmap

/** What a story in the editor is made of: its photo, and the background behind it. */
class StoryRawData(var bitmap: Bitmap?, private val restored: Boolean = false) {
    var backgroundBitmap: Bitmap? = null
        /**
         * Only setBackgroundBitmap changes it, and it takes a non-null bitmap, so once set it
         * never goes back to null.
         */
        private set

    fun isRestored() = restored

    fun setBackgroundBitmap(bitmap: Bitmap) {
        backgroundBitmap = bitmap
    }
}

/**
 * A box whose content can be swapped while every sharer keeps the same holder.
 */
class StoryRawDataHolder(var rawData: StoryRawData?)
