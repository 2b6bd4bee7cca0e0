/*
 * Implements the engine's listener. Signalling goes out through VoipAppBindingFactory, and every
 * other callback is posted as a runnable to the main looper for VoipViewModel. An outgoing call
 * first passes through an allocating phase, with the long poll already running, before the engine
 * knows about it. A hangup during that phase ends the call locally.
 */
package com.vk.voip

import android.os.Handler
import android.os.Looper
import com.vk.voip.engine.CallEngine
import org.json.JSONObject

/** The app's side of the call engine: carries its signalling over the API and its news to the view model. */
object VoipWrapper {
    enum class CallSourceType { OUTGOING, INCOMING_LONGPOLL }

    private val main = Handler(Looper.getMainLooper())
    private val longPoll = VoipLongPoll()
    /**
     * Pre-incremented for each message, so the first index is 1.
     */
    private var messageIndex = 0

    /** An outgoing call whose allocation has not landed yet; hanging it up places no call. */
    private var allocating = false

    private val listener = object : CallEngine.Listener {
        override fun sendSignaling(peerId: Int, payload: JSONObject) {
            // Signalling is sent without retry, each message with the next index.
            VoipAppBindingFactory.sendVoipMsg(peerId, payload, retryOnError = false, attempt = 1, messageIndex = ++messageIndex, flags = 0)
        }

        override fun onIncomingCall(callId: Int, peerId: Int, withVideo: Boolean) {
            main.post(IncomingCallRunnable(peerId, CallSourceType.INCOMING_LONGPOLL, null, withVideo))
        }

        override fun onStateChanged(callId: Int, state: CallEngine.State) {
            // The state's lowercased name becomes the status text; for example, a state RINGING
            // shows "ringing".
            main.post(StatusTextRunnable(state.name.lowercase()))
        }

        override fun onPeerConnected(callId: Int, connected: Boolean) {
            main.post(PeerConnectionRunnable(connected, callId))
        }

        override fun onPeerMedia(callId: Int, audio: Boolean, video: Boolean) {
            main.post(PeerMediaChangedRunnable(callId, audio, video))
            // Two posts in order: the peer's video first, then muted set to the negation of audio.
            main.post(PeerMutedRunnable(callId, !audio))
        }

        override fun onMicrophoneChanged(enabled: Boolean) {
            main.post(MicrophoneChangedRunnable(enabled))
        }

        override fun onVideoChanged(enabled: Boolean) {
            main.post(VideoChangedRunnable(enabled))
        }

        override fun onSpeakerChanged(enabled: Boolean) {
            main.post(SpeakerChangedRunnable(enabled))
        }

        override fun onCallFinished(callId: Int) {
            // Stopped on the calling thread, before the finish is posted.
            longPoll.stop()
            main.post(CallFinishedRunnable(callId))
        }
    }

    @JvmStatic
    val engine = CallEngine(listener)

    fun startCall(peerId: Int, withVideo: Boolean, message: String?) {
        allocating = true
        // Polling starts before the allocation request, so peer messages are already fetched when
        // the call begins.
        longPoll.start()
        VoipAppBindingFactory.allocateCall(peerId, withVideo, message)
    }

    fun onCallAllocated(call: VoipAppBindingFactory.AllocatedCall, source: String) {
        // An allocation that arrives after a hangup, or a second time, is dropped.
        if (!allocating) return
        allocating = false
        main.post(PeerInfoRunnable(call.peerId, call.message.orEmpty()))
        engine.startCall(call.callId, call.peerId, call.video)
    }

    /** The call could not be set up: it ends on its screen. */
    fun onCallFailed() {
        allocating = false
        // Reuses the engine's finish path: the long poll stops and a finish with call id 0 is
        // posted.
        listener.onCallFinished(0)
    }

    /** A signalling message could not be delivered: the call can't go on. */
    fun onVoipMessageResult(index: Int, success: Boolean) {
        if (!success) {
            // Success needs no action; a failed message sets the peer status and hangs up.
            main.post(PeerStatusRunnable(engine.peerId, "unreachable"))
            engine.hangup()
        }
    }

    fun onSignalingMessage(fromId: Int, payload: JSONObject) = engine.onSignaling(fromId, payload)

    fun accept() = engine.accept()

    /**
     * During allocation the engine has no call yet, so hangup ends the call through onCallFailed.
     */
    fun hangup() = if (allocating) onCallFailed() else engine.hangup()

    fun setMicrophone(enabled: Boolean) = engine.setMicrophone(enabled)

    fun setVideo(enabled: Boolean) = engine.setVideo(enabled)

    fun setSpeaker(enabled: Boolean) = engine.setSpeaker(enabled)
}
