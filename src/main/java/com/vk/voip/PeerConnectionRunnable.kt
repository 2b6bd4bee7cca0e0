/*
 * VoipWrapper posts this to the main looper for each peer-connection change the engine reports,
 * with both values passed on unchanged.
 */
package com.vk.voip

/**
 * True reports connected, false disconnected; the flag comes before the id.
 */
internal class PeerConnectionRunnable(private val flag: Boolean, private val callId: Int) : Runnable {
    override fun run() {
        if (flag) {
            VoipViewModel.onPeerConnected(callId)
        } else {
            VoipViewModel.onPeerDisconnected(callId)
        }
    }
}
