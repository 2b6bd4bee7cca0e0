package com.vk.navigation

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/** Starts an activity for a result from whatever holds the request. */
interface ActivityLauncher {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}

object ActivityLauncherFactory {
    @JvmStatic
    fun from(activity: Activity): ActivityLauncher = object : ActivityLauncher {
        override fun startActivityForResult(intent: Intent, requestCode: Int) = activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun from(fragment: Fragment): ActivityLauncher = object : ActivityLauncher {
        override fun startActivityForResult(intent: Intent, requestCode: Int) =
            fragment.startActivityForResult(intent, requestCode)
    }
}
