/*
 * Builds the API requests behind calls. Each request gets a callback holding everything about it:
 * user, payload, attempt, index and flags. VoipWrapper uses this object to allocate outgoing calls
 * and to send the engine's signalling.
 */
package com.vk.voip

import android.os.Handler
import android.os.Looper
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.voip.VoipAllocateCall
import com.vk.api.voip.VoipSendMessage
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** The calls' link to the API: allocating calls and sending signalling messages, with retries. */
object VoipAppBindingFactory {
    /** A call the server allocated. */
    class AllocatedCall(val callId: Int, val peerId: Int, val video: Boolean, val message: String?)

    /** A send or allocate that failed, with the peer's profile for telling the user. */
    class ProfileFetchedEvent(val error: VKApiExecutionException, val profile: UserProfile)

    /**
     * A main-looper handler, exposed as a plain field for Java callers.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    fun sendVoipMsg(userId: Int, payload: JSONObject?, retryOnError: Boolean, attempt: Int, messageIndex: Int? = null, flags: Int = 0) {
        VoipSendMessage(userId, payload, flags).withCallback(SendMessageCallback(attempt, messageIndex, payload, retryOnError, userId, flags)).execute()
    }

    fun allocateCall(userId: Int, video: Boolean, message: String?, messageIndex: Int? = null) {
        // Allocation always starts at attempt 1, and its callback gets a {"video": ...} payload.
        VoipAllocateCall(userId, video).withCallback(AllocateCallback(1, messageIndex, userId, message, JSONObject().put("video", video))).execute()
    }

    /**
     * call_id is required, and getInt throws if it is absent; peer_id defaults to userId and video
     * to false. For example, {"call_id":7} for user 42 gives call 7 with peer 42 and no video.
     */
    fun parseAllocatedCall(json: JSONObject, userId: Int, message: String?) =
        AllocatedCall(json.getInt("call_id"), json.optInt("peer_id", userId), json.optBoolean("video"), message)
}
