/*
 * Lists a user's friends from arguments that Builder sets. loadUsers reads the uid and requests
 * either the mutual friends or the full friends list, in which case it takes the result's friends
 * field. Subclasses pass their own class to Builder, so the same arguments open them.
 */
package com.dalsaza.lite.fragments.friends

import androidx.fragment.app.Fragment
import com.vk.api.friends.FriendsGet
import com.vk.api.friends.FriendsGetMutual
import com.vk.core.fragments.UsersListFragment
import com.vk.dto.user.UserProfile
import com.vk.navigation.Navigator
import io.reactivex.Observable

/** A user's friends, or only those the account shares with them. */
open class FriendsFragment : UsersListFragment() {
    override fun screenTitle(): CharSequence = requireArguments().getString(KEY_TITLE) ?: ""

    override fun loadUsers(): Observable<out List<UserProfile>> {
        val uid = requireArguments().getInt(KEY_UID)
        // A missing only_mutual flag reads as false, so the full list is the default.
        return if (requireArguments().getBoolean(KEY_ONLY_MUTUAL)) FriendsGetMutual(uid).toUiObservable()
        else FriendsGet(uid, false).toUiObservable().map { it.friends }
    }

    /**
     * Fills the arguments bundle of the Navigator for the given fragment class. Each setter
     * returns the builder, so calls chain.
     */
    open class Builder(fragmentClass: Class<out Fragment>) : Navigator(fragmentClass) {
        fun setUid(uid: Int) = apply { args.putInt(KEY_UID, uid) }
        fun setTitle(title: String) = apply { args.putString(KEY_TITLE, title) }
        fun setOtherUser(other: Boolean) = apply { args.putBoolean(KEY_OTHER_USER, other) }
        fun setOnlyMutual(onlyMutual: Boolean) = apply { args.putBoolean(KEY_ONLY_MUTUAL, onlyMutual) }
    }

    companion object {
        const val KEY_UID = "uid"
        const val KEY_TITLE = "title"
        const val KEY_OTHER_USER = "other_user"
        const val KEY_ONLY_MUTUAL = "only_mutual"
    }
}
