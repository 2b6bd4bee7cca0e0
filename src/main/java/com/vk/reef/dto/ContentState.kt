/*
 * Holds the quality classes of video tracks.
 */
package com.vk.reef.dto

class ContentState {
    /** The quality class of a video track by its height. */
    enum class Quality {
        LOW, MEDIUM, HIGH;

        companion object {
            /**
             * For example, heights 1080 and 720 are HIGH, 576 is MEDIUM, and 360 is LOW.
             */
            fun ofHeight(height: Int) = when {
                height >= 720 -> HIGH
                height >= 480 -> MEDIUM
                else -> LOW
            }
        }
    }
}
