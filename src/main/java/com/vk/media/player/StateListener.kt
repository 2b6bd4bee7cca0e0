/*
 * Callbacks a player sends as its playback changes; every one except onPlaybackEnded names the
 * reporting ExoPlayerBase, so one listener can serve several players.
 */
package com.vk.media.player

/** What a player reports while it plays. */
interface StateListener {
    fun onPlaybackEnded()
    fun onSeekProcessed(player: ExoPlayerBase, position: Int)
    fun onVideoSizeChanged(player: ExoPlayerBase, width: Int, height: Int)
    /**
     * Buffered position and playback position come as separate calls, each carrying the duration.
     */
    fun onBufferedPositionChanged(player: ExoPlayerBase, position: Int, duration: Int)
    fun onPositionChanged(player: ExoPlayerBase, position: Int, duration: Int)
    fun onBufferingUpdate(player: ExoPlayerBase, percent: Int)
    fun onPlayWhenReadyChanged(player: ExoPlayerBase, reason: Int, playWhenReady: Boolean)
    fun onBufferingEnd(player: ExoPlayerBase)
    fun onBufferingStart(player: ExoPlayerBase)
    fun onFirstFrameRendered(player: ExoPlayerBase)
    fun onError(player: ExoPlayerBase, errorCode: Int)
}
