/*
 * A FriendsFragment subclass whose Builder opens this class. setOnlyMutual limits the list to
 * mutual friends.
 */
package com.dalsaza.lite.fragments.friends.user

import com.dalsaza.lite.fragments.friends.FriendsFragment

/** Another user's friends (or the mutual ones only). */
class OtherUserFriendsFragment : FriendsFragment() {
    class Builder : FriendsFragment.Builder(OtherUserFriendsFragment::class.java)
}
