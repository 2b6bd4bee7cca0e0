package com.dalsaza.lite

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import com.vk.core.util.AppContextHolder

object ViewUtils {
    private val handler = Handler(Looper.getMainLooper())

    /** The colour the context's theme gives the attribute, or 0 when it gives none. */
    @JvmStatic
    fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(com.vk.core.ui.themes.ThemeAttrs.attr(attr), value, true)) return 0
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = AppContextHolder.context.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun runOnUiThread(action: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else handler.post(action)
    }
}
