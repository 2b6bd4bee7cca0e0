/*
 * Two flags anyone can read but only pause, hide and resume can set; resume clears both, while
 * pause and hide each set one.
 */
package com.vk.music.notifications.headset

/** The music player's headset notification: paused and hidden while something else plays sound. */
object HeadsetNotificationManager {
    var isPaused = false
        private set
    var isHidden = false
        private set

    @JvmStatic
    fun pause() {
        isPaused = true
    }

    @JvmStatic
    fun hide() {
        isHidden = true
    }

    @JvmStatic
    fun resume() {
        isPaused = false
        isHidden = false
    }
}
