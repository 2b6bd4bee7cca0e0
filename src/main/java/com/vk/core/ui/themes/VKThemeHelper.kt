package com.vk.core.ui.themes

import android.util.TypedValue
import com.vk.core.util.AppContextHolder

/** Values of the app's theme. */
object VKThemeHelper {
    @JvmStatic
    fun resolveColor(attr: Int): Int {
        val value = TypedValue()
        AppContextHolder.context.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}
