/*
 * Opens the shared users picker as this class. InviteFriendsBuilder writes only the multi-select
 * flag and the title into the arguments, under the picker's own keys. The other builder calls
 * return the builder and leave the arguments as they are.
 */
package com.dalsaza.lite.fragments.games

import com.vk.bridges.UsersBridgeProvider
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys

/** The friends a game's invite goes to: the users picker under the title it is given. */
class SendRequestToGameFragment : UsersBridgeProvider.UsersPickerFragment() {
    /** The picked friends come back as the result ("result"); the picker has no search. */
    class InviteFriendsBuilder(appId: Int) : Navigator(SendRequestToGameFragment::class.java) {
        fun setMultiSelect() = apply { args.putBoolean(UsersBridgeProvider.KEY_MULTI, true) }

        fun setReturnResult() = this

        fun setSearchEnabled(enabled: Boolean) = this

        fun setTitle(title: String) = apply { args.putString(NavigatorKeys.TITLE, title) }
    }
}
