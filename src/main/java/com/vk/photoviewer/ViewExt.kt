/*
 * Extension helpers on View: one reads the view's screen rectangle through PhotoViewer, and the
 * other attaches a listener that runs an action on the first detach only.
 */
package com.vk.photoviewer

import android.graphics.Rect
import android.view.View

/** The view's bounds on the screen. */
fun View.getLocationRect(): Rect = PhotoViewer.getViewRect(this)

/** Runs the action once, when the view is next detached from its window. */
fun View.onDetached(action: () -> Unit) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            // The listener removes itself before running the action, so a later attach and detach
            // does not run it a second time.
            removeOnAttachStateChangeListener(this)
            action()
        }
    })
}
