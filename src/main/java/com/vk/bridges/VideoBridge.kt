/*
 * Holds one shared flag for the video part, reached through get; newStatsIds is false until
 * something sets it.
 */
package com.vk.bridges

/** What the video part tells the rest of the app: whether the new stats ids are in use. */
class VideoBridge {
    var newStatsIds = false

    companion object {
        private val instance = VideoBridge()

        @JvmStatic
        fun get(): VideoBridge = instance
    }
}
