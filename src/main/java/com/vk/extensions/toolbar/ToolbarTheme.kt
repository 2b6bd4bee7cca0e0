/*
 * Tints the navigation icon and the menu icons present at call time; items added later are left as
 * they are.
 */
package com.vk.extensions.toolbar

import androidx.appcompat.widget.Toolbar
import com.vk.core.ui.themes.VKThemeHelper

/** Tints the toolbar's icons with the theme's text colour. */
fun Toolbar.applyTheme() {
    val color = VKThemeHelper.resolveColor(android.R.attr.textColorPrimary)
    navigationIcon?.setTint(color)
    for (i in 0 until menu.size()) menu.getItem(i).icon?.setTint(color)
}
