/*
 * Lets code start activities without knowing what hosts it; from(fragment) forwards both calls to
 * the fragment, so results arrive in the fragment's onActivityResult.
 */
package com.vk.navigation

import android.content.Intent
import androidx.fragment.app.Fragment

/** Starts activities for a screen, with results coming back to it. */
interface ActivityLauncher {
    fun startActivity(intent: Intent)
    fun startActivityForResult(intent: Intent, requestCode: Int)
}

object ActivityLaunchers {
    @JvmStatic
    fun from(fragment: Fragment): ActivityLauncher = object : ActivityLauncher {
        override fun startActivity(intent: Intent) = fragment.startActivity(intent)
        override fun startActivityForResult(intent: Intent, requestCode: Int) = fragment.startActivityForResult(intent, requestCode)
    }
}
