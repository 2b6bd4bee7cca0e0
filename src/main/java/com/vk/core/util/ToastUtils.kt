package com.vk.core.util

import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun showToast(resId: Int) = showMessage(AppContextHolder.context.getString(resId))

    @JvmStatic
    fun show(resId: Int) = showToast(resId)

    @JvmStatic
    fun showMessage(text: CharSequence) = Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show()
}
