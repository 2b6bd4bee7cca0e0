package com.dalsaza.lite

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper

/** Posts work to the main thread and shows or dismisses dialogs only while their window can take it. */
object ViewUtils {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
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
}
