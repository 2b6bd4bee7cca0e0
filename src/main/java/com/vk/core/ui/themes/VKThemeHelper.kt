package com.vk.core.ui.themes

import android.util.TypedValue
import androidx.appcompat.view.ContextThemeWrapper
import com.vk.core.util.AppContextHolder

object VKThemeHelper {
    /** The colour the app theme gives the attribute. */
    @JvmStatic
    fun resolveColor(attr: Int): Int {
        val context = AppContextHolder.context
        val themed = ContextThemeWrapper(context, context.applicationInfo.theme)
        val value = TypedValue()
        themed.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) themed.getColor(value.resourceId) else value.data
    }
}
