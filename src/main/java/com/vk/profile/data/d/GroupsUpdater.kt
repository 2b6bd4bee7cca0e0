/*
 * Replaces the held profile's groups with the incoming list and returns that same profile object,
 * so downstream receives the updated instance.
 */
package com.vk.profile.data.d

import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class GroupsUpdater(private val profile: ExtendedCommunityProfile) : Function<VKList<Group>, ExtendedCommunityProfile> {
    override fun apply(groups: VKList<Group>): ExtendedCommunityProfile {
        this.profile.groups = groups
        return this.profile
    }
}
