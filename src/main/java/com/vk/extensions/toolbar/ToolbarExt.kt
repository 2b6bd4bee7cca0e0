/*
 * Toolbar colouring helpers for Java callers: explicit colours, a fixed style, or the theme's
 * header colours.
 */
package com.vk.extensions.toolbar

import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.vk.core.ui.themes.VKThemeHelper
import com.dalsaza.lite.R

object ToolbarExt {
    /** Colours the title, subtitle, navigation icon and menu icons. */
    @JvmStatic
    fun applyColors(toolbar: Toolbar, titleColor: Int, subtitleColor: Int, iconColor: Int, iconTint: android.content.res.ColorStateList) {
        toolbar.setTitleTextColor(titleColor)
        toolbar.setSubtitleTextColor(subtitleColor)
        // mutate() keeps the tint from reaching other users of the same drawable; a missing icon
        // is skipped.
        toolbar.navigationIcon?.mutate()?.setTint(iconColor)
        // The overflow icon takes a state list, so its tint follows view states.
        toolbar.overflowIcon?.mutate()?.setTintList(iconTint)
    }

    /** The milkshake look: plain background, themed title colour. */
    @JvmStatic
    fun applyStyle(toolbar: Toolbar) {
        toolbar.setBackgroundColor(0xFFFFFFFF.toInt())
        toolbar.setTitleTextColor(VKThemeHelper.getColorAttr(R.attr.profileToolbarText))
    }

    /** Gives a toolbar the theme's header colours. */
    @JvmStatic
    fun applyTheme(toolbar: ViewGroup) {
        // Any view group gets the background; only a real Toolbar also gets the title colour.
        toolbar.setBackgroundColor(VKThemeHelper.getColorAttr(R.attr.header_background_common))
        (toolbar as? Toolbar)?.setTitleTextColor(VKThemeHelper.getColorAttr(R.attr.header_tint))
    }
}
