@file:JvmName("ToolbarExt")

package com.vk.extensions.toolbar

import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.dalsaza.lite.R
import com.vk.core.ui.themes.VKThemeHelper

/** Gives a toolbar the theme's header colours. */
fun applyTheme(toolbar: ViewGroup) {
    toolbar.setBackgroundColor(VKThemeHelper.resolveColor(R.attr.header_background_common))
    (toolbar as? Toolbar)?.setTitleTextColor(VKThemeHelper.resolveColor(R.attr.header_tint))
}
