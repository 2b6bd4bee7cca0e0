/*
 * Toolbar helpers for fragments: whether to drop the back arrow, going back, and filling the
 * toolbar's menu.
 */
package com.dalsaza.lite.toolbar

import android.view.MenuInflater
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.vk.navigation.NavigationDelegate

object ToolbarHelper {
    /** A root screen of the main activity has no back arrow. */
    @JvmStatic
    fun hidesNavigationIcon(fragment: Fragment, toolbar: Toolbar): Boolean {
        // Outside a NavigationDelegate activity the arrow is always kept; inside one, it is hidden
        // for a fragment that is not stacked.
        val delegate = fragment.activity as? NavigationDelegate ?: return false
        return !delegate.isStacked(fragment)
    }

    /** Leaves the fragment's screen, as the back button does. */
    @JvmStatic
    fun navigateUp(fragment: Fragment) {
        fragment.activity?.onBackPressed()
    }

    /** Puts the fragment's options menu into the toolbar. */
    @JvmStatic
    fun setup(fragment: Fragment, toolbar: Toolbar) {
        // Calls the fragment's onCreateOptionsMenu directly with a new MenuInflater on the
        // toolbar's context, bypassing the activity's menu.
        fragment.onCreateOptionsMenu(toolbar.menu, MenuInflater(toolbar.context))
    }
}
