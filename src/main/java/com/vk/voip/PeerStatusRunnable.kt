/*
 * Posted with the engine's peer id and "unreachable" when a signalling message fails.
 */
package com.vk.voip

/**
 * Captured id and text go to onPeerStatus when run.
 */
internal class PeerStatusRunnable(private val callId: Int, private val text: String) : Runnable {
    override fun run() = VoipViewModel.onPeerStatus(callId, text)
}
