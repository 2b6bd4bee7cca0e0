/*
 * Forwards each incoming group chat list to the profile's own update method; apply returns Unit,
 * so a stream mapped through it emits Unit values rather than the profile.
 */
package com.vk.profile.data.d

import com.vk.dto.common.data.VKList
import com.vk.dto.group.GroupChat
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class GroupChatsUpdater(private val profile: ExtendedCommunityProfile) : Function<VKList<GroupChat>, Unit> {

    fun setGroupChats(chats: VKList<GroupChat>) {
        this.profile.updateGroupChats(chats)
    }

    override fun apply(chats: VKList<GroupChat>) {
        setGroupChats(chats)
    }
}
