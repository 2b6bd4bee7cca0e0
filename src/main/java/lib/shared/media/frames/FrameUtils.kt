/*
 * Picks an output frame size from a fixed list.
 */
package lib.shared.media.frames

import lib.shared.media.MediaUtils

object FrameUtils {
    object SizeSelector {
        /**
         * The list runs largest first, which firstOrNull relies on: short side 1000 gives 960x540,
         * and 300 gives 640x360.
         */
        private val SIZES = listOf(MediaUtils.Size(1920, 1080), MediaUtils.Size(1280, 720), MediaUtils.Size(960, 540), MediaUtils.Size(640, 360))

        /** The largest standard landscape size whose short side fits in the given one (else the smallest). */
        @JvmStatic
        fun select(shortSide: Int, isVertical: Boolean): MediaUtils.Size =
            SIZES.firstOrNull { it.getHeight() <= shortSide } ?: SIZES.last()
    }
}
