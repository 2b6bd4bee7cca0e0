package com.vk.extensions

import android.content.res.ColorStateList
import android.view.View
import com.vk.core.ui.themes.VKThemeHelper

fun View.setChildClickListener(id: Int, listener: (View) -> Unit) {
    findViewById<View>(id).setOnClickListener(listener)
}

/** Paints the background in the theme's colour of the attribute. */
fun View.setBackgroundAttr(attr: Int) = VKThemeHelper.setBackgroundAttr(this, attr)

/** Tints the background in the theme's colour of the attribute. */
fun View.applyThemeAttr(attr: Int) {
    backgroundTintList = ColorStateList.valueOf(VKThemeHelper.resolveColor(attr))
}
