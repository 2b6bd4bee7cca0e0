/*
 * Ties a subscription's disposal to the destruction of the activity behind a context, via
 * application-wide lifecycle callbacks.
 */
package com.vk.extensions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import io.reactivex.disposables.Disposable

object VKRxExt {
    /** Disposes the subscription when the context's activity is destroyed. */
    @JvmStatic
    fun addTo(disposable: Disposable, context: Context) {
        var c: Context? = context
        // Unwraps context wrappers down to an activity. An application or other non-activity
        // context ends the search and nothing is registered, so the caller must dispose.
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        val activity = c as? Activity ?: return
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                // Callbacks fire for every activity, so others are ignored; after disposing, the
                // callback unregisters itself.
                if (a !== activity) return
                disposable.dispose()
                a.application.unregisterActivityLifecycleCallbacks(this)
            }

            override fun onActivityCreated(a: Activity, b: Bundle?) = Unit
            override fun onActivityStarted(a: Activity) = Unit
            override fun onActivityResumed(a: Activity) = Unit
            override fun onActivityPaused(a: Activity) = Unit
            override fun onActivityStopped(a: Activity) = Unit
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) = Unit
        })
    }
}
