/*
 * Returns the section names from the presenter's current profile, or an empty set when the profile
 * or its sections are null.
 */
package com.vk.profile.adapter.factory.sections

import android.content.Context
import com.vk.profile.presenter.UserPresenter

/** The content sections of a user's page (its friends, followers, education), as their page lists them. */
class UserSectionsFactory(val context: Context, val presenter: UserPresenter) {
    fun sections(): Set<String> = presenter.profile?.sections ?: emptySet()
}
