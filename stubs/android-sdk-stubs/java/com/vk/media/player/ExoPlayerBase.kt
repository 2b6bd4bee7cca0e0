// Stand-in for the media player module's player (ExoPlayer with hardware codecs, not served here):
// it decodes nothing; a source reports its size and first frame, and the position runs with the
// clock while playing, up to the video's duration.
package com.vk.media.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.TextureView
import com.vk.media.player.video.ExoVideoSource2

class ExoPlayerBase {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: StateListener? = null
    private var source: ExoVideoSource2? = null
    private var paused = true
    private var position = 0L
    private var resumedAt = 0L

    fun setStateListener(listener: StateListener?) {
        this.listener = listener
    }

    fun setSource(source: ExoVideoSource2) {
        this.source = source
        position = 0
        handler.post {
            listener?.onVideoSizeChanged(this, source.video.width, source.video.height)
            listener?.onFirstFrameRendered(this)
        }
    }

    fun setPaused(paused: Boolean) = if (paused) pause() else play()

    private fun play() {
        if (!paused) return
        paused = false
        resumedAt = SystemClock.elapsedRealtime()
    }

    fun pause() {
        if (paused) return
        position = getPosition().toLong()
        paused = true
    }

    fun setVolume(volume: Float) {}

    fun setVideoView(view: TextureView) {}

    fun stop() = pause()

    fun release() {
        pause()
        source = null
        handler.removeCallbacksAndMessages(null)
    }

    fun getDuration() = (source?.video?.duration ?: 0) * 1000

    fun getPosition(): Int = minOf(getDuration().toLong(), position + if (paused) 0 else SystemClock.elapsedRealtime() - resumedAt).toInt()

    fun isReady() = source != null

    fun isPlaying() = !paused && !isEnded()

    fun isEnded() = source != null && getDuration() > 0 && getPosition() >= getDuration()
}
