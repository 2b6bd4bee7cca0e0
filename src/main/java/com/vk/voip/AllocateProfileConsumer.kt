/*
 * Turns a user lookup result into a bus event by pairing the first profile returned with the
 * stored API error and posting it on RxBus.
 */
package com.vk.voip

import common.rx.bus.RxBus

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.user.UserProfile

import io.reactivex.functions.Consumer

import java.util.ArrayList

internal class AllocateProfileConsumer (private val error: VKApiExecutionException) : Consumer<ArrayList<UserProfile>> {
    override fun accept(users: ArrayList<UserProfile>) = postFirstProfile(users)

    fun postFirstProfile(users : ArrayList<UserProfile>) {
        // An empty list posts nothing.
        if (users.size > 0) RxBus.instance().post(VoipAppBindingFactory.ProfileFetchedEvent(error, users[0]))
    }
}
