/*
 * Sets the status bar's light or dark icon look through the window insets controller; a null decor
 * view does nothing.
 */
package com.vk.extensions

import android.app.Activity
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat

object ActivityExt {
    /** Dark status-bar icons over a light bar, light icons otherwise. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, decorView: View?, light: Boolean) {
        decorView ?: return
        WindowInsetsControllerCompat(activity.window, decorView).isAppearanceLightStatusBars = light
    }
}
