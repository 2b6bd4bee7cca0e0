/*
 * Reports one video's playback to a Vigo SDK session. start opens a session for a new video id,
 * choosing a service id from the live and autoplay flags and VideoBridge's newStatsIds, and keeps
 * the listener returned by startWithoutPlayer. The notify methods forward player events to that
 * listener, while stop, setHost and notifyQualityChanged act on the session itself. setProvider
 * must be called first, since heartbeat callbacks and the play, pause and release notifications
 * read duration and position from it.
 */
package com.vk.vigo

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.vk.bridges.VideoBridge
import com.vk.core.concurrent.VkExecutors
import com.vk.log.L
import com.vk.reef.dto.ContentState
import vigo.sdk.VigoSession
import vigo.sdk.content.VigoPlayerStates
import vigo.sdk.listeners.VigoHeartbeatDataProvider
import vigo.sdk.listeners.VigoPlayerListener

class VigoVideo {

    /**
     * Id of the video whose session is open; start compares against it to decide whether to
     * replace the session.
     */
    private var videoId: String? = null
    private var session: VigoSession? = null
    private var listener: VigoPlayerListener? = null
    /**
     * Reading this before setProvider throws UninitializedPropertyAccessException, so the
     * heartbeat and the play, pause and release notifications depend on that call.
     */
    private lateinit var provider: PlaybackProvider

    /**
     * Live takes precedence over autoPlay: isLive=true with autoPlay=true yields S_5D62 or S_5D22,
     * depending only on newStatsIds.
     */
    private fun chooseSvcid(autoPlay: Boolean, isLive: Boolean, referrer: String): Vigo.SVCID {
        return when {
            isLive -> when {
                VideoBridge.get().newStatsIds -> Vigo.SVCID.S_5D62
                else -> Vigo.SVCID.S_5D22
            }
            autoPlay -> when {
                VideoBridge.get().newStatsIds -> Vigo.SVCID.S_5D61
                else -> Vigo.SVCID.S_5D19
            }
            else -> when {
                VideoBridge.get().newStatsIds -> Vigo.SVCID.S_5D60
                else -> Vigo.SVCID.S_5D18
            }
        }
    }

    /**
     * For example, 3 gives STATE_READY, while 0 or any code outside 1..4 falls back to STATE_IDLE.
     */
    private fun mapPlaybackState(state: Int): VigoPlayerStates {
        return when (state) {
            1 -> VigoPlayerStates.STATE_IDLE
            2 -> VigoPlayerStates.STATE_BUFFERING
            3 -> VigoPlayerStates.STATE_READY
            4 -> VigoPlayerStates.STATE_ENDED
            else -> VigoPlayerStates.STATE_IDLE
        }
    }

    private fun openSession(url: String, videoId: String, quality: Int, id: Vigo.SVCID) {
        session = Vigo.config.newSessionBuilder().build(id.id)
        // The heartbeat provider reads provider on every callback rather than copying values, and
        // its callbacks get a Handler bound to the main looper; quality is narrowed with toByte.
        listener = session?.startWithoutPlayer(null, videoId, quality.toByte(), false, object : VigoHeartbeatDataProvider {
            override fun getBufferedPercentage(): Int = provider.bufferedPercentage
            override fun getCurrentPosition(): Long = provider.currentPosition
            override fun getDuration(): Long {
                L.debug("vigox")
                return provider.duration
            }
        }, Handler(Looper.getMainLooper()))
    }

    /**
     * Session and listener work from the public methods is queued here instead of running on the
     * caller's thread.
     */
    private fun runOnExecutor(op: () -> Unit) {
        val executor = VkExecutors.INSTANCE.serialExecutor
        executor.execute(op)
    }

    // Maps the special negative quality values to a percentage
    private fun qualityToPercent(quality: Int): Int {
        return when (quality) {
            -3 -> 0
            -2 -> 100
            -1 -> 0
            else -> quality
        }
    }

    fun start(newVideoId: String, url: String, autoPlay: Boolean, referrer: String, isLive: Boolean) {
        runOnExecutor {
            // Nothing starts while Vigo.config.enabled is false.
            if (Vigo.config.enabled) {
                // Only a changed id replaces the session. The previous one is stopped first, and a
                // repeated call with the same id is ignored even if its flags differ.
                if (videoId != newVideoId) {
                    if (videoId != null) {
                        session?.stop()
                    }
                    videoId = newVideoId
                    val id = chooseSvcid(autoPlay, isLive, referrer)
                    // Every session opened here starts with quality 100.
                    openSession(url, newVideoId, 100, id)
                }
            }
        }
    }

    fun stop() {
        runOnExecutor {
            session?.stop()
        }
    }

    fun notifyPlayerStateChanged(playWhenReady: Boolean, playbackState: Int, duration: Long, position: Long, bufferedPercent: Int) {
        runOnExecutor {
            listener?.onPlayerStateChanged(playWhenReady, mapPlaybackState(playbackState), duration, position, bufferedPercent)
        }
    }

    fun notifyTracksChanged(auto: Boolean, bitrate: Int, height: Int, duration: Long, position: Long) {
        runOnExecutor {
            listener?.onTracksChanged(auto, bitrate, height, duration, position)
        }
    }

    fun notifyPlayerError(e: Throwable) {
        runOnExecutor {
            listener?.onPlayerError(e)
        }
    }

    fun notifyPlayerRelease() {
        // Duration and position are read on the calling thread before queuing, so the listener
        // gets values from the moment of the call, not from when the executor runs the task.
        val duration = provider.duration
        val position = provider.currentPosition
        runOnExecutor {
            listener?.onPlayerRelease(duration, position)
        }
    }

    fun notifyPositionDiscontinuity(reason: Int, playerContentPosition: Long, duration: Long, position: Long) {
        runOnExecutor {
            listener?.onPositionDiscontinuity(reason, playerContentPosition, duration, position)
        }
    }

    fun notifyPlayerPlay() {
        val duration = provider.duration
        val position = provider.currentPosition
        runOnExecutor {
            listener?.onPlayerPlay(duration, position)
        }
    }

    fun notifyPlayerPaused() {
        val duration = provider.duration
        val position = provider.currentPosition
        runOnExecutor {
            listener?.onPlayerPaused(duration, position)
        }
    }

    fun notifyLoadingChanged(isLoading: Boolean) {
        runOnExecutor {
            listener?.onLoadingChanged(isLoading)
        }
    }

    fun notifyQualityChanged(quality: Int, size: Pair<Int, Int>, bitrate: ContentState.Quality) {
        runOnExecutor {
            // For example, quality -2 is reported as 100, -3 as 0, and 720 passes through
            // unchanged before being narrowed to a byte; only the height, size.second, is sent,
            // narrowed to Short.
            session?.bitrateChange(null, qualityToPercent(quality).toByte(), size.second.toShort())
        }
    }

    fun setHost(uri: Uri) {
        runOnExecutor {
            session?.setHost(uri)
        }
    }

    fun setProvider(provider: PlaybackProvider) {
        this.provider = provider
    }

    interface PlaybackProvider {

        val duration: Long
        val currentPosition: Long
        val bufferedPercentage: Int
    }
}
