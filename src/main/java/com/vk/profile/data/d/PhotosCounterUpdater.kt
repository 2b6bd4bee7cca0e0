/*
 * Copies both the photo list and its counter from one result onto the held profile, so the two
 * values come from the same response, and returns the same profile instance.
 */
package com.vk.profile.data.d

import com.vk.api.execute.ExecuteGetCommunityPhotosCounter
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class PhotosCounterUpdater(private val profile: ExtendedCommunityProfile) : Function<ExecuteGetCommunityPhotosCounter.Result, ExtendedCommunityProfile> {
    override fun apply(result: ExecuteGetCommunityPhotosCounter.Result): ExtendedCommunityProfile {
        this.profile.photos = result.photos
        this.profile.photosCounter = result.counter
        return this.profile
    }
}
