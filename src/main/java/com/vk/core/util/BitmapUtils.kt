package com.vk.core.util

import android.graphics.Bitmap

object BitmapUtils {
    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int, filter: Boolean): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter)
}
