package com.vk.voip

/**
 * Keeps argument order: call id, then flagA, then flagB.
 */
internal class ViewModelTwoFlagsRunnable(
    private val callId: Int, private val flagA: Boolean, private val flagB: Boolean
) : Runnable {
    override fun run() = VoipViewModel.onPeerMediaChanged(callId, flagA, flagB)
}
