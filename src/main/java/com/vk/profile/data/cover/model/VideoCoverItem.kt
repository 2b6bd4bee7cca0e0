/*
 * Plays a story entry's video as a cover when isLive allows it; otherwise it shows the entry's
 * image for a fixed six seconds, timed like a photo. For live items, loadSource resolves a proxy
 * URL from the video cache, then builds the player and sets its source on a background thread
 * under a lock shared by all instances. The state listener attaches the player to the view's
 * texture once a video size arrives, and it maps buffering, first frame and errors to states 0, 2
 * and 1. The flags playing, loadStarted, viewAttached and rendered, changed by play, pause, reset
 * and release, decide whether attachView, onAttach and play start a load or attach an existing
 * player.
 */
package com.vk.profile.data.cover.model

import android.view.View
import com.vk.core.util.ElapsedTimeCounter
import com.vk.core.util.MediaLoadingInfo
import com.vk.core.util.Screen
import com.vk.core.util.ThreadUtils
import com.vk.dto.stories.model.StoryEntry
import com.vk.libvideo.VideoUtils
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.PlayerFactory
import com.vk.media.player.StateListener
import com.vk.media.player.video.ExoVideoSource2
import com.vk.mediastore.MediaStorage
import com.vk.mediastore.cache.VideoCache
import com.vk.profile.ui.cover.CoverViewItem
import java.io.File

class VideoCoverItem(entry: StoryEntry, model: CommunityCoverModel) : CommunityCoverModel.CoverItemBase(entry, model), VideoCache.ProgressListener {
    companion object {
        /**
         * Sits in the companion, so player creation, source setting and release are serialized
         * across every instance.
         */
        private val lock = Any()
    }

    private val timer = ElapsedTimeCounter()
    override val duration: Int
        get() = if (isLive) entry.video?.duration ?: 0 else (durationMs / 1000).toInt()
    override val type: String
        get() = "video"


    private val durationMs = 6000L
    private val stateListener = object : StateListener {

        override fun onPlaybackEnded() {
            // Playback that ends advances the cover only while this item is active.
            if (isActive()) {
                retryAction?.invoke()
            }
        }

        override fun onSeekProcessed(player: ExoPlayerBase, position: Int) {

        }

        override fun onVideoSizeChanged(player: ExoPlayerBase, width: Int, height: Int) {
            // A reported size makes the player attachable. The posted block sets state 2 and
            // attaches only if the item still has the same view and should be playing; otherwise
            // it pauses.
            viewAttached = true
            viewRef?.get()?.let { view ->
                view.post {
                    state(2)
                    val curView = viewRef?.get()
                    if (curView == view) {
                        if (playing) {
                            attachPlayer(view)
                        } else {
                            player.pause()
                        }
                    }
                }
            }
            // The player is also paused right away, without waiting for the posted block.
            if (!playing) {
                player.pause()
            }
        }

        override fun onBufferedPositionChanged(player: ExoPlayerBase, position: Int, duration: Int) {

        }

        override fun onPositionChanged(player: ExoPlayerBase, position: Int, duration: Int) {
        }

        override fun onBufferingUpdate(player: ExoPlayerBase, percent: Int) {
        }

        override fun onPlayWhenReadyChanged(player: ExoPlayerBase, reason: Int, playWhenReady: Boolean) {
        }

        override fun onBufferingEnd(player: ExoPlayerBase) {
            state(2)
        }

        override fun onBufferingStart(player: ExoPlayerBase) {
            state(0)
        }

        override fun onFirstFrameRendered(player: ExoPlayerBase) {
            "on render first frame ${position()}"
            // Once real frames show, the cover image over the video is hidden.
            viewRef?.get()?.forgegroundView?.visibility = View.GONE
            state(2)
        }

        override fun onError(player: ExoPlayerBase, errorCode: Int) {
            // Errors from a player that has since been replaced are ignored, as is code 8.
            if (player == this@VideoCoverItem.player && errorCode != 8) {
                "error $errorCode"
                state(1)
            }
        }
    }
    var player: ExoPlayerBase? = null
        private set
    private var playing = false
    private var loadStarted = false
    var viewAttached = false
    private var rendered = false
    val isLive: Boolean
        get() {
            val file = entry.video
            // Because of precedence, this reads as (video present, not restricted and autoplay
            // allowed) or the model forces video.
            return file != null && !file.restricted && MediaLoadingInfo.canAutoPlay() || model.isVideoForced()
        }
    /**
     * Last computed progress, returned again when the player's position runs past its duration.
     */
    private var progress = 0f

    private fun buildSource(url: String): ExoVideoSource2 {
        return VideoUtils.createVideoSource(entry.video!!, url)
    }

    private fun initPlayer() {
        synchronized(lock) {
            // A player is created only once. Its first source uses the URL chosen by
            // selectVideoUrl, and loadSource later replaces it with the proxy URL.
            if (player == null) {
                val source = buildSource(VideoUtils.selectVideoUrl(entry.video, -1))
                player = PlayerFactory.create(source)
                player?.setStateListener(stateListener)
            }
        }
    }

    private fun loadSource() {
        "load ${position()}"
        // Set before the asynchronous callback, so repeated play, onAttach or attachView calls do
        // not start a second load. release clears it.
        loadStarted = true
        MediaStorage.getVideoCache().getProxyUrl(entry.getVideoUrl()) { url: String, proxyUrl: String? ->
            if (proxyUrl.isNullOrEmpty()) {
                state(1)
                return@getProxyUrl
            }
            // If the video is already cached, the next item is preloaded now. Otherwise this item
            // listens for cache progress, and onProgress preloads at 100%.
            if (MediaStorage.getVideoCache().isCached(url)) {
                model.preloader.preloadNext()
            } else {
                MediaStorage.getVideoCache().addListener(this, url)
            }
            // The player is built and given its source off the calling thread. The lock in
            // initPlayer keeps two concurrent loads from creating two players, and a release that
            // came first leaves the item without one.
            ThreadUtils.runInBackground(Runnable {
                synchronized(lock) {
                    if (!loadStarted) return@Runnable
                    initPlayer()
                    player?.setSource(buildSource(proxyUrl))
                }
            })
            "loading ${position()}"
        }
    }

    private fun attachPlayer(curView: CoverViewItem) {
        val view = curView.videoTextureView
        // Needs both a player and viewAttached. Otherwise nothing happens here, and
        // onVideoSizeChanged attaches it later.
        val currentPlayer = player ?: return
        if (!viewAttached) {
            return
        }
        // Once set, onDetach no longer releases the player.
        rendered = true
        curView.videoTextureView.requestLayout()
        currentPlayer.setPaused(false)
        currentPlayer.setVolume(model.volume)
        currentPlayer.setVideoView(view)
        "attach view $view  ${view.isAvailable} "
        "playing ${position()}"
    }

    override fun setVolume(volume: Float) {
        player?.setVolume(volume)
    }

    override fun attachView(view: CoverViewItem) {
        super.attachView(view)
        "set view ${position()} ${view.videoTextureView}"
        val textureView = view.videoTextureView
        // The texture view is sized to the video's dimensions, or 0 when there is no video.
        textureView.setVideoSize(entry.video?.width ?: 0, entry.video?.height ?: 0)
        // An existing player is moved onto the newly attached view.
        if (player != null && (playing || loadStarted)) {
            attachPlayer(view)
        }
        view.setPlaceholderVisible(!isLive)
        // Covers a play() that came before any view existed.
        if (playing && isLive && !loadStarted) {
            loadSource()
        }
        // Retry drops the player and loads again from state 0.
        view.setOnRetry {
            release()
            state(0)
            loadSource()
        }
    }

    override fun bind(view: CoverViewItem) {
        // Live items other than the current one are prefetched through the model's preloader.
        if (isLive && position() != model.currentPosition) {
            "prefetch ${entry.getVideoUrl()}"
            entry.getVideoUrl()?.let { model.preloader.preload(it) }
        }
        if (isLive) {
            view.setPlaceholderVisible(false)
        } else {
            view.setPlaceholderVisible(true)
        }
        // The cover image closest to screen width goes into both the image and foreground views;
        // the URL is empty when there is none.
        val url = entry.video?.image?.getClosestSize(Screen.getWidth(view.context))?.getUrl() ?: ""
        view.imageView.load(url)
        view.forgegroundView.load(url)
    }

    override fun getProgress(): Float {
        if (!isLive) {
            // For example, 3000 ms of 6000 gives 0.5. Past 1, the value clamps and fires
            // retryAction.
            val result = timer.getElapsed() / durationMs.toFloat()
            if (result > 1) {
                retryAction?.invoke()
                progress = 1f
                return 1f
            }
            progress = result
            return result
        }
        val currentPlayer = player
        // A missing player or zero duration returns 0, which avoids dividing by zero.
        if (currentPlayer == null || currentPlayer.getDuration() == 0) {
            return 0f
        }
        viewRef?.get()?.let {
            // The foreground stays visible until the player is ready. A ready, stalled player that
            // should be playing is unpaused from here.
            it.forgegroundView.visibility = if (currentPlayer.isReady()) View.GONE else View.VISIBLE
            if (playing && currentPlayer.isReady() && !currentPlayer.isPlaying() && !currentPlayer.isEnded()) {
                currentPlayer.setPaused(false)
            }
        }
        if (currentPlayer.getPosition().toFloat() > currentPlayer.getDuration()) {
            return progress
        }
        if (currentPlayer.isEnded()) {
            progress = 1f
            return 1f
        }
        // For example, position 1500 of duration 6000 gives 0.25.
        progress = currentPlayer.getPosition().toFloat() / currentPlayer.getDuration()
        return progress
    }

    override fun pause() {
        super.pause()
        "pause ${position()}"
        timer.pause()
        player?.pause()
        // With playing false, a later size change pauses the player instead of attaching it.
        playing = false
    }

    override fun play() {
        super.play()
        "play ${position()}"
        playing = true
        viewRef?.get()?.let {
            // The first play of a live item starts the load; later plays attach the existing
            // player.
            if (isLive) {
                if (!loadStarted) {
                    loadSource()
                } else {
                    attachPlayer(it)
                }
                it.setPlaceholderVisible(false)
            } else {
                it.setPlaceholderVisible(true)
            }
        }
        if (!isLive) {
            viewRef?.get()?.setPlaceholderVisible(true)
            timer.start()
        }
    }

    override fun release() {
        "release ${position()} $player"
        synchronized(lock) {
            player?.let {
                // Releasing under the lock with loadStarted cleared makes a pending background
                // load return without touching a new player.
                it.stop()
                it.release()
                it.setStateListener(null)
            }
            player = null
            loadStarted = false
        }
        // attachPlayer now waits for a size report from the next player.
        viewAttached = false
        MediaStorage.getVideoCache().removeListener(this, entry.getVideoUrl())
    }

    override fun onDetach() {
        // A player that was never attached to a view is released on detach.
        if (!rendered) {
            release()
        }
    }

    override fun reset() {
        super.reset()
        pause()
        "clear ${position()} $player"
        timer.reset()
        playing = false
        // Both cover images are shown again so the next play starts behind them.
        viewRef?.get()?.forgegroundView?.visibility = View.VISIBLE
        viewRef?.get()?.imageView?.visibility = View.VISIBLE
        release()
    }

    override fun onAttach(view: CoverViewItem) {
        // Attaching a live item that has not begun loading starts its load.
        if (isLive && !loadStarted) {
            loadSource()
        }
        viewRef?.get()?.setPlaceholderVisible(false)
    }

    override fun cancelPreload() {
        // Nothing is cancelled when the entry has no video URL.
        model.preloader.cancel(entry.getVideoUrl() ?: return)
    }

    override fun onProgress(file: File?, sourceUrl: String?, percentLoaded: Int) {
        // Once this video is fully cached, loading moves on to the next item.
        if (percentLoaded >= 100) {
            model.preloader.preloadNext()
        }
    }
}
