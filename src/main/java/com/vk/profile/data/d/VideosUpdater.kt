/*
 * Assigns the incoming video list to the held profile's videos field and returns that same
 * profile, which is mutated in place rather than copied.
 */
package com.vk.profile.data.d

import com.vk.dto.common.VideoFile
import com.vk.dto.common.data.VKList
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class VideosUpdater(private val profile: ExtendedCommunityProfile) : Function<VKList<VideoFile>, ExtendedCommunityProfile> {
    override fun apply(videos: VKList<VideoFile>): ExtendedCommunityProfile {
        this.profile.videos = videos
        return this.profile
    }
}
