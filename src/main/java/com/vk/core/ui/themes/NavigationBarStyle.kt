package com.vk.core.ui.themes

import android.graphics.Color

/** The system navigation bar's colour. */
enum class NavigationBarStyle(val color: Int) {
    LIGHT(Color.WHITE),
    DARK(Color.BLACK)
}
