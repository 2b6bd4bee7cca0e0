/*
 * Shows one row that either points the user to their wishlist or invites them to make one.
 */
package com.vk.webapp.fragments

import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.navigation.Navigator

/** A user's wishlist (arguments "uid", "has_wishes"). */
class WishlistFragment : SimpleScreenFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_wishlist)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // has_wishes true shows the see-wishlist text; false or missing shows the make-wishlist
        // text.
        addRow(getString(if (requireArguments().getBoolean("has_wishes")) R.string.profile_see_wishlist else R.string.profile_make_wishlist))
    }

    /**
     * Both arguments are set up front, so a screen opened through this builder always finds
     * has_wishes.
     */
    class Builder(uid: Int, hasWishes: Boolean) : Navigator(WishlistFragment::class.java) {
        init {
            args.putInt("uid", uid)
            args.putBoolean("has_wishes", hasWishes)
        }
    }
}
