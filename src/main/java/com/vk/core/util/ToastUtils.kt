package com.vk.core.util

import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun showToast(resId: Int) = showMessage(AppContextHolder.context.getString(resId))

    @JvmStatic
    fun show(resId: Int) = showToast(resId)

    @JvmStatic
    fun showMessage(text: CharSequence) = Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun show(text: CharSequence) = showMessage(text)

    @JvmStatic
    fun showText(text: CharSequence, long: Boolean) =
        Toast.makeText(AppContextHolder.context, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun showFormatted(resId: Int, vararg args: Any?) = showMessage(AppContextHolder.context.getString(resId, *args))
}
