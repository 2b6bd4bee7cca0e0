/*
 * Reacts to the outcome of sending a voip message. Success marks the current account as having
 * used voip and reports the message index as true. Failure with retryOnError still reports true,
 * then looks up the user's first_name_dat and sex so SendProfileConsumer can post a profile event.
 * Without retryOnError, an index is reported as false, and with no index the send is repeated.
 */
package com.vk.voip

import com.vk.api.base.ApiCallback
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.users.UsersGetUsersAndGroups
import com.vk.log.L
import com.dalsaza.lite.auth.VKAccountManager

import org.json.JSONObject

class SendMessageCallback(
    private val attempt: Int, private val messageIndex: Int?, private val payload: JSONObject?,
    private val retryOnError: Boolean, private val userId: Int, private val flags: Int
) : ApiCallback<Int> {
    override fun failure(error: VKApiExecutionException) {
        L.debug("VoipAppBindingFactory", "doSendVoipMsg FAILED attempt=${attempt}, msgIdx=${messageIndex}, error=${error.toString()}, obj=${payload}")
        if (retryOnError) {
            messageIndex?.let { VoipWrapper.onVoipMessageResult(it, true) }
            UsersGetUsersAndGroups(listOf(userId), arrayOf("first_name_dat,sex")).toObservable().subscribe(SendProfileConsumer(error), SendErrorHandler)
        } else if (messageIndex != null) VoipWrapper.onVoipMessageResult(messageIndex, false) else if (attempt < 3) VoipAppBindingFactory.handler.postDelayed({
            // Sends again after two seconds, at most three attempts in all
            VoipAppBindingFactory.sendVoipMsg(userId, payload, retryOnError, attempt + 1, flags = flags)
        }, 2000L)
    }

    override fun success(result: Int) {
        L.debug("VoipAppBindingFactory", "doSendVoipMsg attempt=$attempt, SUCCECEDED")
        VKAccountManager.getCurrent().setVoipUsed(true)
        messageIndex?.let { VoipWrapper.onVoipMessageResult(it, true) }
    }
}
