package com.vk.extensions

import android.view.View

fun View.setChildClickListener(id: Int, listener: (View) -> Unit) {
    findViewById<View>(id).setOnClickListener(listener)
}

/** The listener's answer tells whether it consumed the long click. */
fun View.setLongClickListener(listener: () -> Boolean) = setOnLongClickListener { listener() }
fun View.setGone() {
    visibility = View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setTintedBackground(drawableRes: Int, colorAttr: Int) {
    background = com.vk.core.ui.themes.VKThemeHelper.getTintedDrawable(drawableRes, colorAttr)
}

/** Runs the action after each layout of the view. */
fun View.onMeasured(action: () -> Unit) {
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> action() }
}
