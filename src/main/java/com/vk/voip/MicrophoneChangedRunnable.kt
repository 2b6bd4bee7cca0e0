/*
 * Posted by VoipWrapper to the main looper when the engine's microphone state changes.
 */
package com.vk.voip

/**
 * Forwards the captured flag to onMicrophoneChanged when run.
 */
internal class MicrophoneChangedRunnable(private val flag: Boolean) : Runnable {
    override fun run() = VoipViewModel.onMicrophoneChanged(flag)
}
