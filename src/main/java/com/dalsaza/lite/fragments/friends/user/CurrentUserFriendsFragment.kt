/*
 * A FriendsFragment subclass whose Builder opens this class with the same arguments.
 */
package com.dalsaza.lite.fragments.friends.user

import com.dalsaza.lite.fragments.friends.FriendsFragment

/** The account's own friends. */
class CurrentUserFriendsFragment : FriendsFragment() {
    class Builder : FriendsFragment.Builder(CurrentUserFriendsFragment::class.java)
}
