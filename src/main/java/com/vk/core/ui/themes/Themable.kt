package com.vk.core.ui.themes

/** A screen that follows the app's theme. */
interface Themable {
    fun onThemeChanged() {}
    fun applyTheme() {}
}
