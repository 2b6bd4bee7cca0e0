package com.dalsaza.lite

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import androidx.appcompat.widget.Toolbar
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

    @JvmStatic
    fun post(action: Runnable) {
        handler.post(action)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun showDialog(dialog: Dialog?) {
        if (dialog != null && !dialog.isShowing) showSafely(dialog)
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) dismissSafely(dialog)
    }

    /** Shows or dismisses the dialog unless its activity is finishing. */
    @JvmStatic
    fun showSafely(dialog: Dialog) {
        if (!isFinishing(dialog)) dialog.show()
    }

    @JvmStatic
    fun dismissSafely(dialog: Dialog) {
        if (!isFinishing(dialog)) dialog.dismiss()
    }

    private fun isFinishing(dialog: Dialog): Boolean {
        var context = dialog.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context is Activity && (context.isFinishing || context.isDestroyed)
    }

    @JvmStatic
    fun setNavigationIcon(toolbar: Toolbar, iconRes: Int) {
        toolbar.setNavigationIcon(iconRes)
        toolbar.setNavigationContentDescription(R.string.back)
    }
}
