/*
 * The users list comes from UsersGetFollowers for the uid argument as a UI observable. A missing
 * title gives empty text, and a missing uid reads as 0.
 */
package com.dalsaza.lite.fragments.followers

import com.vk.api.users.UsersGetFollowers
import com.vk.core.fragments.UsersListFragment

/** The users who follow a user (arguments "uid" and "title"). */
class FollowersListFragment : UsersListFragment() {
    override fun screenTitle(): CharSequence = requireArguments().getCharSequence("title") ?: ""

    override fun loadUsers() = UsersGetFollowers(requireArguments().getInt("uid")).toUiObservable()
}
