package com.dalsaza.lite

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.Toolbar

object ViewUtils {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(action: Runnable, delayMillis: Long) {
        handler.postDelayed(action, delayMillis)
    }

    @JvmStatic
    fun setNavigationIcon(toolbar: Toolbar, iconRes: Int) {
        toolbar.setNavigationIcon(iconRes)
        toolbar.setNavigationContentDescription(R.string.back)
    }
}
