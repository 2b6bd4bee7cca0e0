package com.vk.core.ui.themes

import androidx.preference.PreferenceManager
import com.vk.core.util.AppContextHolder

/** The milkshake (new design) switch, a setting of the app; off unless set. */
object MilkshakeHelper {
    @JvmStatic
    fun isEnabled() = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context)
        .getBoolean("milkshake", false)

    @JvmStatic
    fun isActive() = isEnabled()

    @JvmStatic
    fun getIsMilkshakeThemeEnabled() = isEnabled()
}
