/*
 * Directories and missing paths give null without decoding; otherwise BitmapFactory returns null
 * for an unreadable image.
 */
package com.vk.stories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object StoriesProcessor {
    /** The picture in the file, or null when it holds none. */
    @JvmStatic
    fun decodeBitmap(file: File): Bitmap? = if (file.isFile) BitmapFactory.decodeFile(file.path) else null
}
