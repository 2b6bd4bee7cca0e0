/*
 * Layout-timing helpers and a status bar height lookup; each listener removes itself before
 * acting, so each action runs once.
 */
package com.vk.extensions

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver

/** Runs the action after the view's next layout, with the view and its size. */
fun View.doOnLayout(action: (View, Int, Int) -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
            v.removeOnLayoutChangeListener(this)
            // Size comes from the new bounds, e.g. left 0 and right 300 give width 300.
            action(v, r - l, b - t)
        }
    })
}

/** Runs the action once, after the view's next layout. */
fun View.doAfterLayout(action: () -> Unit) = doOnLayout { _, _, _ -> action() }

/** Runs the action now if the view is laid out, else after its layout. */
fun View.runWhenLaidOut(action: () -> Unit) {
    // A pending layout request also makes it wait, since the current size may be about to change.
    if (isLaidOut && !isLayoutRequested) action()
    else viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

fun getStatusBarHeightPx(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    // Reads the platform's status_bar_height dimension; 0 when the resource is not found.
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
