// Stand-in for the call engine (the native audio/video calling library, not served): one call at a
// time, driven by signalling messages that the app carries between the peers. It keeps the call's
// state and media switches and reports them to its listener; no audio or video is captured.
package com.vk.voip.engine

import org.json.JSONObject

class CallEngine(private val listener: Listener) {
    enum class State { IDLE, CALLING, RINGING, CONNECTED, FINISHED }

    interface Listener {
        fun sendSignaling(peerId: Int, payload: JSONObject)

        fun onIncomingCall(callId: Int, peerId: Int, withVideo: Boolean)

        fun onStateChanged(callId: Int, state: State)

        fun onPeerConnected(callId: Int, connected: Boolean)

        fun onPeerMedia(callId: Int, audio: Boolean, video: Boolean)

        fun onMicrophoneChanged(enabled: Boolean)

        fun onVideoChanged(enabled: Boolean)

        fun onSpeakerChanged(enabled: Boolean)

        fun onCallFinished(callId: Int)
    }

    var state = State.IDLE
        private set
    var callId = 0
        private set
    var peerId = 0
        private set
    var microphone = true
        private set
    var video = false
        private set
    var speaker = false
        private set

    @Synchronized
    fun startCall(callId: Int, peerId: Int, withVideo: Boolean) {
        check(state == State.IDLE || state == State.FINISHED) { "a call is in progress" }
        this.callId = callId
        this.peerId = peerId
        video = withVideo
        setState(State.CALLING)
        listener.sendSignaling(peerId, JSONObject().put("type", "offer").put("call_id", callId).put("video", withVideo))
    }

    /** A signalling message from a peer. */
    @Synchronized
    fun onSignaling(fromPeer: Int, payload: JSONObject) {
        val id = payload.optInt("call_id")
        when (payload.optString("type")) {
            "offer" -> if (state == State.IDLE || state == State.FINISHED) {
                callId = id
                peerId = fromPeer
                video = payload.optBoolean("video")
                setState(State.RINGING)
                listener.onIncomingCall(id, fromPeer, video)
            } else {
                listener.sendSignaling(fromPeer, JSONObject().put("type", "busy").put("call_id", id))
            }
            "answer" -> if (state == State.CALLING && id == callId) {
                setState(State.CONNECTED)
                listener.onPeerConnected(id, true)
                listener.onPeerMedia(id, payload.optBoolean("audio", true), payload.optBoolean("video"))
            }
            "media" -> if (state == State.CONNECTED && id == callId) {
                listener.onPeerMedia(id, payload.optBoolean("audio", true), payload.optBoolean("video"))
            }
            "hangup", "busy" -> if (id == callId && state != State.IDLE && state != State.FINISHED) {
                if (state == State.CONNECTED) listener.onPeerConnected(id, false)
                finish()
            }
        }
    }

    @Synchronized
    fun accept() {
        if (state != State.RINGING) return
        listener.sendSignaling(peerId, JSONObject().put("type", "answer").put("call_id", callId).put("audio", microphone).put("video", video))
        setState(State.CONNECTED)
        listener.onPeerConnected(callId, true)
    }

    @Synchronized
    fun hangup() {
        if (state == State.IDLE || state == State.FINISHED) return
        listener.sendSignaling(peerId, JSONObject().put("type", "hangup").put("call_id", callId))
        finish()
    }

    @Synchronized
    fun setMicrophone(enabled: Boolean) {
        microphone = enabled
        listener.onMicrophoneChanged(enabled)
        sendMedia()
    }

    @Synchronized
    fun setVideo(enabled: Boolean) {
        video = enabled
        listener.onVideoChanged(enabled)
        sendMedia()
    }

    @Synchronized
    fun setSpeaker(enabled: Boolean) {
        speaker = enabled
        listener.onSpeakerChanged(enabled)
    }

    private fun sendMedia() {
        if (state == State.CONNECTED) {
            listener.sendSignaling(peerId, JSONObject().put("type", "media").put("call_id", callId).put("audio", microphone).put("video", video))
        }
    }

    private fun finish() {
        setState(State.FINISHED)
        listener.onCallFinished(callId)
    }

    private fun setState(state: State) {
        this.state = state
        listener.onStateChanged(callId, state)
    }
}
