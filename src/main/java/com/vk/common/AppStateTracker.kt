/*
 * Tracks the most recently resumed activity through a weak reference, so the tracker never keeps
 * an activity alive; all other callbacks do nothing.
 */
package com.vk.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Knows the activity in front; the Application registers it. */
object AppStateTracker : Application.ActivityLifecycleCallbacks {
    private var top: WeakReference<Activity>? = null

    fun getTopActivity(): Activity? = top?.get()

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only for the tracked activity: if A resumes, then B, and A is destroyed, B stays
        // on top.
        if (top?.get() === activity) top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
