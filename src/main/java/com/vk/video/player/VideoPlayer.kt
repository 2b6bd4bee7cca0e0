/*
 * Wraps a MediaPlayer and mirrors its events into a VigoVideo stats session. The player also
 * serves as that session's provider of duration, position and buffering. play tears down the
 * previous video, opens a new session and prepares asynchronously; the player's listeners then
 * report ready, quality, completion and errors. release closes the session and the player
 * together.
 */
package com.vk.video.player

import android.media.MediaPlayer
import android.view.Surface
import com.vk.reef.dto.ContentState
import com.vk.vigo.VigoVideo

/**
 * Plays one video at a time and reports its playback to the quality stats: a session opens when a
 * video starts and closes when the player is released.
 */
class VideoPlayer(private val referrer: String) : VigoVideo.PlaybackProvider {
    private var vigo: VigoVideo? = null
    private var player: MediaPlayer? = null
    /**
     * The last buffering percent the player reported, from 0 to 100.
     */
    private var buffered = 0

    /**
     * Read from the player only once it is prepared; before that, and with no player, the value is
     * 0.
     */
    override val duration: Long
        get() = player?.takeIf { prepared }?.duration?.toLong() ?: 0L
    override val currentPosition: Long
        get() = player?.takeIf { prepared }?.currentPosition?.toLong() ?: 0L
    override val bufferedPercentage: Int
        get() = buffered

    private var prepared = false

    fun play(videoId: String, url: String, surface: Surface?, autoPlay: Boolean) {
        // Starting a new video first closes the old player and its session, so each play gets a
        // session of its own.
        release()
        prepared = false
        val vigo = VigoVideo().also { it.setProvider(this) }
        this.vigo = vigo
        vigo.start(videoId, url, autoPlay, referrer, false)
        val player = MediaPlayer()
        this.player = player
        player.setOnPreparedListener {
            prepared = true
            vigo.notifyLoadingChanged(false)
            it.start()
            vigo.notifyPlayerStateChanged(true, STATE_READY, duration, currentPosition, buffered)
            vigo.notifyPlayerPlay()
        }
        player.setOnBufferingUpdateListener { _, percent -> buffered = percent }
        player.setOnVideoSizeChangedListener { _, width, height ->
            vigo.notifyQualityChanged(height, width to height, ContentState.Quality.ofHeight(height))
        }
        player.setOnCompletionListener {
            vigo.notifyPlayerStateChanged(false, STATE_ENDED, duration, currentPosition, buffered)
        }
        player.setOnErrorListener { _, what, extra ->
            vigo.notifyPlayerError(IllegalStateException("playback error $what/$extra"))
            // Returning true marks the error as handled, so the completion listener is not called
            // for it as well.
            true
        }
        // setDataSource can throw for a bad URL or a bad state. The exception goes to the session,
        // and the player stays set until release.
        try {
            player.setSurface(surface)
            player.setDataSource(url)
            vigo.notifyLoadingChanged(true)
            vigo.notifyPlayerStateChanged(true, STATE_BUFFERING, 0, 0, 0)
            player.prepareAsync()
        } catch (e: Exception) {
            vigo.notifyPlayerError(e)
        }
    }

    fun pause() {
        val player = player ?: return
        // Before preparation, or when nothing is playing, nothing is paused or reported.
        if (prepared && player.isPlaying) {
            player.pause()
            vigo?.notifyPlayerPaused()
        }
    }

    /** Stops the video, if any, and closes its stats session. */
    fun release() {
        val player = player ?: return
        // The session is notified and stopped before the player field is cleared and the player
        // released.
        vigo?.notifyPlayerRelease()
        vigo?.stop()
        vigo = null
        this.player = null
        prepared = false
        player.release()
    }

    companion object {
        private const val STATE_BUFFERING = 2
        private const val STATE_READY = 3
        private const val STATE_ENDED = 4
    }
}
