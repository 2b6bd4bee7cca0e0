package com.vk.navigation

import androidx.fragment.app.Fragment

object ActivityLauncherFactory {
    /** A launcher whose results come back to the fragment; null when it is not attached. */
    @JvmStatic
    fun from(fragment: Fragment): ActivityLauncher? = if (fragment.isAdded) ActivityLaunchers.from(fragment) else null
}
