/*
 * VoipWrapper posts this to the main looper. It fills callId with the peer id, which
 * onIncomingCall takes as peerId.
 */
package com.vk.voip

/**
 * A null text is passed on as an empty string.
 */
internal class IncomingCallRunnable(
    private val callId: Int, private val type: VoipWrapper.CallSourceType, private val text: String?, private val flag: Boolean
) : Runnable {
    override fun run() = VoipViewModel.onIncomingCall(callId, type, text.orEmpty(), flag)
}
