/*
 * Gives parallax code access to a community page's views. Everything except toolbarDivider is a
 * getter that looks its view up again on each read, so it follows the fragment's current hierarchy
 * and yields null when that view is missing.
 */
package com.vk.profile.adapter.di

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.ProfileContentBoundsController

/** The views of a community page that the parallax drives. */
class CommunityFragmentUiScope(val fragment: BaseProfileFragment<*, *>, val contentBoundsController: ProfileContentBoundsController) {
    val toolbar: Toolbar? get() = fragment.toolbar
    val toolbarContainer: View? get() = fragment.view?.findViewById(R.id.profile_tabs)
    val toolbarTitle: TextView? get() = toolbar?.findViewById(R.id.profile_title)
    /**
     * Unlike the others this uses requireView, so reading it while the fragment has no view throws
     * IllegalStateException.
     */
    val toolbarShadow: View get() = fragment.requireView().findViewById(R.id.profile_appbar_shadow)
    /**
     * Always null.
     */
    val toolbarDivider: View? = null
    val recyclerView: RecyclerView? get() = fragment.listView
    val contentContainer: View? get() = fragment.paginatedView
    /**
     * Null while the fragment is not attached to an activity.
     */
    val activity: FragmentActivity? get() = fragment.activity
}
