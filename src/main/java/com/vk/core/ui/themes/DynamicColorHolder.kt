package com.vk.core.ui.themes

/** The colour a theme attribute has in the current theme, read each time. */
class DynamicColorHolder(private val attr: Int) {
    val color: Int get() = VKThemeHelper.getColorAttr(attr)
}
