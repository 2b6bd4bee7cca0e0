package com.vk.profile.data.d

import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

/** Returns the profile unchanged when a request fails. */
internal class ErrorProfileFallback(private val profile: ExtendedCommunityProfile) : Function<Throwable, ExtendedCommunityProfile> {
    /**
     * The error is discarded, and fields already set on the profile are kept.
     */
    override fun apply(error: Throwable): ExtendedCommunityProfile {
        return this.profile
    }
}
