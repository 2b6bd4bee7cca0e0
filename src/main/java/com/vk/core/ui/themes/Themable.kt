package com.vk.core.ui.themes

interface Themable {
    fun onThemeChanged()
}
