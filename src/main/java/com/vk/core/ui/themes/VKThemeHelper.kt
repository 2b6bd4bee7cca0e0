package com.vk.core.ui.themes

import android.util.TypedValue
import android.view.View
import com.vk.core.util.AppContextHolder

/** Colours of the app's theme, named by attribute. */
object VKThemeHelper {
    @JvmStatic
    fun resolveColor(attr: Int): Int {
        val value = TypedValue()
        AppContextHolder.context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    @JvmStatic
    fun setBackgroundAttr(view: View, attr: Int) = view.setBackgroundColor(resolveColor(attr))
}
