/*
 * Lets screens reach their host: open its side menu, ask whether a fragment is stacked, or restart
 * it with new arguments.
 */
package com.vk.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment

/** The host of the app's screens: its side menu, and whether a screen sits above the root. */
interface NavigationDelegate {
    fun openMenu()

    fun isStacked(fragment: Fragment): Boolean

    /** Starts the app anew from its main screen, dropping every open screen. */
    fun restart(args: Bundle?)
}
