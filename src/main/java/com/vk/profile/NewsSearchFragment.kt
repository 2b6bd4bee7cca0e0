/*
 * Shows a search field for one owner's posts, with its title and hint read from the fragment
 * arguments. The nested Builder fills those arguments through Navigator: forOwner starts it,
 * setHint and setTitle chain, and open navigates.
 */
package com.vk.profile

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dalsaza.lite.R
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.navigation.Navigator

/** Search in one owner's posts (arguments "owner_id", "hint", "title"). */
class NewsSearchFragment : SimpleScreenFragment() {
    /**
     * If the "title" argument is absent, the generic profile search string is used.
     */
    override fun screenTitle(): CharSequence = requireArguments().getString("title") ?: getString(R.string.profile_search)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. A missing "hint" argument
        // leaves the field without a hint.
        content.addView(EditText(requireContext()).apply { hint = requireArguments().getString("hint") }, -1, -2)
    }

    class Builder(ownerId: Int) : Navigator(NewsSearchFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }

        fun setHint(hint: String?) = apply { args.putString("hint", hint) }
        fun setTitle(title: String?) = apply { args.putString("title", title) }
        /**
         * With a null activity nothing is opened and the result is null.
         */
        fun open(activity: Activity?) = activity?.let { go(it) }
    }

    companion object {
        @JvmStatic
        fun forOwner(ownerId: Int) = Builder(ownerId)
    }
}
