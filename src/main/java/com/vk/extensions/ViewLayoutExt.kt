/*
 * Margin lookup, click helpers and a one-shot layout callback.
 */
package com.vk.extensions

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

val View.marginTop: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

/** Runs the action once, after the next layout of the view. */
fun View.runOnLayout(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
    // Requests a layout so a pass happens and the listener fires even when nothing else changes.
    requestLayout()
}

fun View.setOnClick(action: () -> Unit) = setOnClickListener { action() }

/** A second tap within 400 ms of the first is dropped. */
fun View.setOnClickListenerWithLock(listener: View.OnClickListener) {
    // Each call keeps its own last-tap time; taps at 1000 and 1300 ms let only the first through,
    // and a dropped tap does not restart the window.
    var last = 0L
    setOnClickListener {
        val now = android.os.SystemClock.uptimeMillis()
        if (now - last >= 400) {
            last = now
            listener.onClick(it)
        }
    }
}
