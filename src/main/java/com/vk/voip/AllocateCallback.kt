package com.vk.voip

import com.vk.api.base.ApiCallback
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.users.UsersGetUsersAndGroups
import com.vk.log.L

import org.json.JSONObject

class AllocateCallback(
    private val attempt: Int, private val messageIndex: Int?, private val userId: Int, private val message: String?,
    private val payload: JSONObject?
) : ApiCallback<String> {
    /**
     * Failure ends the call on its screen, still reports the message index with true, then fetches
     * first_name_dat and sex so a profile event can carry the error.
     */
    override fun failure(error: VKApiExecutionException) {
        L.debug("VoipAppBindingFactory", "allocateCall FAILED attempt=${attempt}, msgIdx=${messageIndex}, error=${error.toString()}, obj=${payload}")
        messageIndex?.let { VoipWrapper.onVoipMessageResult(it, true) }
        VoipWrapper.onCallFailed()
        UsersGetUsersAndGroups(listOf(userId), arrayOf("first_name_dat,sex")).toObservable().subscribe(AllocateProfileConsumer(error), AllocateErrorHandler)
    }

    /**
     * A malformed JSON body throws JSONException here.
     */
    override fun success(result: String) {
        L.debug("VoipAppBindingFactory", "allocateCall attempt=$attempt, SUCCECEDED")
        messageIndex?.let { VoipWrapper.onVoipMessageResult(it, true) }
        VoipWrapper.onCallAllocated(VoipAppBindingFactory.parseAllocatedCall(JSONObject(result), userId, message), "api")
    }
}
