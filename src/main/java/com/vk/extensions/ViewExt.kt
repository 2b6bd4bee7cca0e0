/*
 * General view helpers: lookups, visibility, size, inflation, listeners and theme colours.
 */
package com.vk.extensions

import android.content.res.ColorStateList
import android.view.View
import com.vk.core.ui.themes.VKThemeHelper

fun View.setChildClickListener(id: Int, listener: (View) -> Unit) {
    // Throws NullPointerException when no view with the id exists under this one.
    findViewById<View>(id).setOnClickListener(listener)
}

fun <T : View> View.find(id: Int): T = findViewById(id)

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.setWidth(width: Int) {
    // A view without layout params gets new ones, with the other dimension set to WRAP_CONTENT;
    // setHeight does the same.
    val params = layoutParams ?: android.view.ViewGroup.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    params.width = width
    layoutParams = params
}

fun View.setHeight(height: Int) {
    val params = layoutParams ?: android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, height)
    params.height = height
    layoutParams = params
}

/** Inflates the layout into (or for) the parent. */
fun inflateLayout(parent: android.view.ViewGroup, layout: Int, attach: Boolean): View =
    android.view.LayoutInflater.from(parent.context).inflate(layout, parent, attach)

/** The listener's answer tells whether it consumed the long click. */
fun View.setLongClickListener(listener: () -> Boolean) = setOnLongClickListener { listener() }

/** Paints the background in the theme's colour of the attribute. */
fun View.setBackgroundAttr(attr: Int) = VKThemeHelper.setBackgroundAttr(this, attr)

/** Tints the background in the theme's colour of the attribute. */
fun View.applyThemeAttr(attr: Int) {
    // Replaces any earlier background tint with one colour for every state.
    backgroundTintList = ColorStateList.valueOf(VKThemeHelper.resolveColor(attr))
}

/**
 * Same effect as hide(); setVisible() likewise matches show().
 */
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
    // The listener is never removed, so the action runs on every layout, and each call adds
    // another one.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> action() }
}
