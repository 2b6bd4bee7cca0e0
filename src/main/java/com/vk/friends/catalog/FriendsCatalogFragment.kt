/*
 * Lists the friends of the current account, reading its uid when users are loaded and mapping the
 * response to its friends list; Builder opens this fragment.
 */
package com.vk.friends.catalog

import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.friends.FriendsGet
import com.vk.core.fragments.UsersListFragment
import com.vk.navigation.Navigator

/** The account's friends, as the milkshake friends tab shows them. */
class FriendsCatalogFragment : UsersListFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_friends_title)

    override fun loadUsers() = FriendsGet(VKAccountManager.getCurrent().uid, false).toUiObservable().map { it.friends }

    class Builder : Navigator(FriendsCatalogFragment::class.java)
}
