/*
 * VoipWrapper posts this to the main looper when the engine reports a speaker change.
 */
package com.vk.voip

/**
 * Captures the speaker flag now for the view model when run.
 */
internal class SpeakerChangedRunnable(private val flag: Boolean) : Runnable {
    override fun run() = VoipViewModel.onSpeakerChanged(flag)
}
