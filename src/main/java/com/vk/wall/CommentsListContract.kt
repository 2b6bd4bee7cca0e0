/*
 * CommentsPresenter implements this: a search that gives matching profiles, and the pick that
 * inserts one into the reply.
 */
package com.vk.wall

import com.vk.dto.user.UserProfile
import io.reactivex.Observable

/** What the mention picker of a comments screen asks its presenter. */
interface CommentsListContract {
    fun loadMentions(query: String): Observable<List<UserProfile>>
    fun onMentionSelected(profile: UserProfile)
}
