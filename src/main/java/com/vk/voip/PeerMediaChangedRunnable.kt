/*
 * Posted right before a PeerMutedRunnable for the same news, so the peer's video state updates
 * first.
 */
package com.vk.voip

/**
 * Keeps argument order: call id, then audio, then video.
 */
internal class PeerMediaChangedRunnable(
    private val callId: Int, private val audio: Boolean, private val video: Boolean
) : Runnable {
    override fun run() = VoipViewModel.onPeerMediaChanged(callId, audio, video)
}
