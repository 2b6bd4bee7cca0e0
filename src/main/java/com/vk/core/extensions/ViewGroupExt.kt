/*
 * Helpers for a view's top margin and for iterating a group's children.
 */
package com.vk.core.extensions

import android.view.View
import android.view.ViewGroup

fun setMarginTop(view: View, margin: Int) {
    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = margin
        // Reassigning the params makes the view request a new layout. Views whose params carry no
        // margins are left untouched.
        view.layoutParams = it
    }
}

/** The group's children, first to last. */
operator fun ViewGroup.iterator(): Iterator<View> = (0 until childCount).map { getChildAt(it) }.iterator()
