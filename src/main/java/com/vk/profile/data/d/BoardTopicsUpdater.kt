/*
 * Maps a board topics result to the held profile by assigning the profile's topics in place and
 * returning the same profile instance.
 */
package com.vk.profile.data.d

import com.vk.api.board.BoardGetTopics
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class BoardTopicsUpdater(private val profile: ExtendedCommunityProfile) : Function<BoardGetTopics.Result, ExtendedCommunityProfile> {
    override fun apply(result: BoardGetTopics.Result): ExtendedCommunityProfile {
        this.profile.topics = result.topics
        return this.profile
    }
}
