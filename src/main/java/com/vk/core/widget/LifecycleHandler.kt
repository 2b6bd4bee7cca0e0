/*
 * Gives an activity one screenless fragment, found or added by a fixed tag, through which
 * listeners learn of configuration changes. install returns that fragment, callers add and remove
 * listeners on it, and it calls each listener's updateLayout with the new configuration.
 */
package com.vk.core.widget

import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Told of its activity's configuration changes (a rotation, ...). */
abstract class LifecycleListener {
    open fun updateLayout(configuration: Configuration) {}
}

/** A screenless fragment in an activity that passes the activity's configuration changes to its listeners. */
class LifecycleHandler : Fragment() {
    private val listeners = ArrayList<LifecycleListener>()

    /**
     * A listener added twice is called twice; removeListener drops one occurrence.
     */
    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Iterates a copy, so a listener may add or remove listeners while being told without
        // breaking the loop.
        listeners.toList().forEach { it.updateLayout(newConfig) }
    }

    companion object {
        private const val TAG = "lifecycle_handler"

        /** The activity's handler, added to it the first time. */
        @JvmStatic
        fun install(activity: FragmentActivity): LifecycleHandler {
            val manager = activity.supportFragmentManager
            // commitNow adds the fragment at once, so an install right after this one finds it by
            // tag instead of adding a second handler.
            return manager.findFragmentByTag(TAG) as? LifecycleHandler
                ?: LifecycleHandler().also { manager.beginTransaction().add(it, TAG).commitNow() }
        }
    }
}
