/*
 * Small view helpers for even padding, fading, click lambdas, and text that hides its view when
 * empty.
 */
package com.vk.core.extensions

import android.animation.TimeInterpolator
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.TextView

fun View.setPadding(all: Int) = setPadding(all, all, all, all)

/** Fades the view in (to alpha 1 by default). */
fun View.animate(duration: Long, interpolator: TimeInterpolator, alpha: Float = 1f): ViewPropertyAnimator =
    animate().alpha(alpha).setDuration(duration).setInterpolator(interpolator).also { it.start() }

fun View.setClickAction(action: () -> Unit) = setOnClickListener { action() }

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextAndVisibility(text: CharSequence?) {
    this.text = text
    // GONE rather than INVISIBLE, so an empty text also frees its space in the layout.
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
