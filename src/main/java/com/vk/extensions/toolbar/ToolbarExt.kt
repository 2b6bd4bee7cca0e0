package com.vk.extensions.toolbar

import androidx.appcompat.widget.Toolbar
import com.vk.core.ui.themes.VKThemeHelper
import com.dalsaza.lite.R

object ToolbarExt {
    /** The milkshake look: plain background, themed title colour. */
    @JvmStatic
    fun applyStyle(toolbar: Toolbar) {
        toolbar.setBackgroundColor(0xFFFFFFFF.toInt())
        toolbar.setTitleTextColor(VKThemeHelper.getColorAttr(R.attr.profileToolbarText))
    }
}
