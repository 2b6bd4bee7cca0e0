package com.vk.bridges

/** What the video part tells the rest of the app; b() says whether the new stats ids are in use. */
class VideoBridge {
    var newStatsIds = false

    fun b(): Boolean = newStatsIds

    companion object {
        private val instance = VideoBridge()

        @JvmStatic
        fun a(): VideoBridge = instance
    }
}
