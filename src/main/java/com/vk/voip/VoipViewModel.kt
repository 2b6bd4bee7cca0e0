/*
 * Holds a single process-wide call state. reset starts each call from defaults, and the on*
 * methods, run from the runnables VoipWrapper posts, each change a field and notify the listener.
 * startCall and onIncomingCall both open the call screen after resetting, so the screen's first
 * draw sees the new call.
 */
package com.vk.voip

import com.vk.api.users.UsersGetUsersAndGroups
import com.vk.core.util.AppContextHolder
import com.vk.dto.user.UserProfile
import com.vk.log.L

/** The state of the call the call screen shows, fed by the engine's news on the main thread. */
object VoipViewModel {
    /**
     * The setters are private, so only reset and the on* methods change this state.
     */
    var peer: UserProfile? = null
        private set
    var peerId = 0
        private set
    var callId = 0
        private set
    var incoming = false
        private set
    var statusText = ""
        private set
    var peerStatus = ""
        private set
    var peerInfo = ""
        private set
    var peerConnected = false
        private set
    var peerMuted = false
        private set
    var peerVideo = false
        private set
    var microphone = true
        private set
    var video = false
        private set
    var speaker = false
        private set
    var finished = false
        private set

    /** Told after each change. */
    var listener: (() -> Unit)? = null

    private fun changed() = listener?.invoke()

    /** Calls the user and opens the call screen. */
    fun startCall(user: UserProfile, source: String, withVideo: Boolean, extra: Any?, message: String) {
        L.debug("VoipViewModel", "call ${user.uid} from $source")
        // Reset before navigating, so the screen that opens next draws this call and not the
        // previous one.
        reset(user, user.uid, incoming = false, withVideo = withVideo)
        VoipCallFragment.CallNavigator().go(AppContextHolder.context)
        // VoipWrapper allocates the call first; the engine starts it only when the allocation
        // arrives.
        VoipWrapper.startCall(user.uid, withVideo, message)
    }

    private fun reset(user: UserProfile?, peerId: Int, incoming: Boolean, withVideo: Boolean) {
        peer = user
        this.peerId = peerId
        this.incoming = incoming
        video = withVideo
        // Every call starts with the microphone on, the speaker off, no peer state and not
        // finished.
        microphone = true
        speaker = false
        statusText = ""
        peerStatus = ""
        peerInfo = ""
        peerConnected = false
        peerMuted = false
        peerVideo = false
        finished = false
        changed()
    }

    fun onIncomingCall(peerId: Int, type: VoipWrapper.CallSourceType, text: String, withVideo: Boolean) {
        reset(null, peerId, incoming = true, withVideo = withVideo)
        peerInfo = text
        // Fetches the profile for the name shown; peer stays null until it arrives.
        UsersGetUsersAndGroups(listOf(peerId), arrayOf("sex")).toObservable().subscribe({
            // A late answer for an earlier caller is dropped if another call has reset peerId
            // since.
            if (this.peerId == peerId) {
                peer = it.firstOrNull()
                changed()
            }
        }, { L.warn(it) })
        VoipCallFragment.CallNavigator().go(AppContextHolder.context)
    }

    fun onPeerConnected(callId: Int) {
        // The call id is stored here and nowhere else in this object.
        this.callId = callId
        peerConnected = true
        changed()
    }

    fun onPeerDisconnected(callId: Int) {
        peerConnected = false
        changed()
    }

    fun onMicrophoneChanged(enabled: Boolean) {
        microphone = enabled
        changed()
    }

    fun onVideoChanged(enabled: Boolean) {
        video = enabled
        changed()
    }

    fun onSpeakerChanged(enabled: Boolean) {
        speaker = enabled
        changed()
    }

    fun onPeerMuted(callId: Int, muted: Boolean) {
        // Set from VoipWrapper's negated audio flag, which is posted right after
        // onPeerMediaChanged.
        peerMuted = muted
        changed()
    }

    fun onPeerStatus(peerId: Int, text: String) {
        peerStatus = text
        changed()
    }

    fun onPeerInfo(peerId: Int, text: String) {
        peerInfo = text
        changed()
    }

    fun onStatusText(text: String) {
        statusText = text
        changed()
    }

    fun onPeerMediaChanged(callId: Int, audio: Boolean, video: Boolean) {
        // Only video is kept here; the audio flag reaches peerMuted through onPeerMuted.
        peerVideo = video
        changed()
    }

    fun onCallFinished(callId: Int) {
        // The call screen finishes itself when its redraw sees this flag.
        finished = true
        changed()
    }
}
