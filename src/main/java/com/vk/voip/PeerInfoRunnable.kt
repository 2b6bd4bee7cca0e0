/*
 * Posted once a call is allocated, with the call's peer id and message.
 */
package com.vk.voip

/**
 * Captured id and text go to onPeerInfo when run.
 */
internal class PeerInfoRunnable(private val callId: Int, private val text: String) : Runnable {
    override fun run() = VoipViewModel.onPeerInfo(callId, text)
}
