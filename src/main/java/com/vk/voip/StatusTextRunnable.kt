/*
 * Carries the engine's lowercased state name from VoipWrapper to the main thread.
 */
package com.vk.voip

/**
 * A null text reaches the view model as an empty string.
 */
internal class StatusTextRunnable(private val text: String?) : Runnable {
    override fun run() = VoipViewModel.onStatusText(text.orEmpty())
}
