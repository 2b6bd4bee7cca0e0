/*
 * VoipWrapper posts this to the main looper when a call finishes.
 */
package com.vk.voip

/**
 * Delivers the captured value to onCallFinished when this runs.
 */
internal class CallFinishedRunnable(private val value: Int) : Runnable {
    override fun run() = VoipViewModel.onCallFinished(value)
}
