/*
 * Serves as an RxJava mapping function that writes both the audios and the playlists from one
 * result onto the held profile, then returns that same mutated profile instance.
 */
package com.vk.profile.data.d

import com.vk.api.audio.AudiosAndPlaylistsGet
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class AudiosPlaylistsUpdater(private val profile: ExtendedCommunityProfile) : Function<AudiosAndPlaylistsGet.Result, ExtendedCommunityProfile> {
    override fun apply(result: AudiosAndPlaylistsGet.Result): ExtendedCommunityProfile {
        this.profile.audios = result.audios
        this.profile.playlists = result.playlists
        return this.profile
    }
}
