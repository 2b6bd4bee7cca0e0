package com.dalsaza.lite.toolbar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.vk.navigation.NavigationDelegate

object ToolbarHelper {
    /** A root screen of the main activity has no back arrow. */
    @JvmStatic
    fun hidesNavigationIcon(fragment: Fragment, toolbar: Toolbar): Boolean {
        val delegate = fragment.activity as? NavigationDelegate ?: return false
        return !delegate.isStacked(fragment)
    }
}
