/*
 * Gives a fragment's toolbar a back arrow; the two other names do the same.
 */
package com.vk.extensions

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dalsaza.lite.R

/** Shows the back arrow on the toolbar of a fragment's screen; a tap on it runs the action. */
fun Toolbar.setBackNavigation(fragment: Fragment, action: () -> Unit) {
    setNavigationIcon(R.drawable.ic_back_24)
    setNavigationContentDescription(R.string.back)
    // Ignores taps once the fragment is no longer added, so the action never runs for a detached
    // fragment.
    setNavigationOnClickListener { if (fragment.isAdded) action() }
}

fun Toolbar.setupNavigation(fragment: Fragment, action: () -> Unit) = setBackNavigation(fragment, action)

fun Toolbar.setNavigationClick(fragment: Fragment, action: () -> Unit) = setBackNavigation(fragment, action)
