/*
 * Poll backgrounds form a small hierarchy; a photo background keeps its image and two bitmaps that
 * start null.
 */
package com.vk.dto.polls

import android.graphics.Bitmap
import com.vk.dto.common.Image

/** What a poll is drawn over. */
open class PollBackground

/** A poll over a photo: the photo's sizes, and once loaded its bitmap and the bitmap scaled to the poll. */
class PhotoPoll(val image: Image) : PollBackground() {
    var bitmap: Bitmap? = null
    var scaledBitmap: Bitmap? = null
}
