package com.vk.navigation

import androidx.fragment.app.Fragment

/** The host of the app's screens: its side menu, and whether a screen sits above the root. */
interface NavigationDelegate {
    fun openMenu()

    fun isStacked(fragment: Fragment): Boolean
}
