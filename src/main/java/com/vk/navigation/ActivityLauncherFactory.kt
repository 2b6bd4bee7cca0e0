package com.vk.navigation

import android.content.Intent
import androidx.fragment.app.Fragment

/** Starts activities for a result on behalf of a fragment, so the result comes back to it. */
class ActivityLauncher(val fragment: Fragment) {
    val context get() = fragment.requireContext()

    fun startActivityForResult(intent: Intent, requestCode: Int) = fragment.startActivityForResult(intent, requestCode)
}

object ActivityLauncherFactory {
    /** Null when the fragment is not attached. */
    @JvmStatic
    fun from(fragment: Fragment): ActivityLauncher? = if (fragment.isAdded) ActivityLauncher(fragment) else null
}
