/*
 * VoipWrapper passes the negated audio flag, so no peer audio means muted.
 */
package com.vk.voip

/**
 * Forwards the captured id and mute flag to onPeerMuted.
 */
internal class PeerMutedRunnable(private val callId: Int, private val flag: Boolean) : Runnable {
    override fun run() = VoipViewModel.onPeerMuted(callId, flag)
}
