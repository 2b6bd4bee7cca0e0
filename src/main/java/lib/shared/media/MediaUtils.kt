/*
 * Video sizes and the default encoder format.
 */
package lib.shared.media

import android.media.MediaFormat

object MediaUtils {
    class Size(private val width: Int, private val height: Int) {
        fun getWidth() = width
        fun getHeight() = height
    }

    /** H.264 at 720p, 30 fps, 4 Mbit/s. */
    @JvmStatic
    fun getDefaultOutputFormat(): MediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720).apply {
        setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        setInteger(MediaFormat.KEY_BIT_RATE, 4_000_000)
    }
}
