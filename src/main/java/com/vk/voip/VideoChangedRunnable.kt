/*
 * Posted by VoipWrapper to the main looper when the engine reports a video change.
 */
package com.vk.voip

/**
 * Forwards the captured flag to onVideoChanged when run.
 */
internal class VideoChangedRunnable(private val flag: Boolean) : Runnable {
    override fun run() = VoipViewModel.onVideoChanged(flag)
}
