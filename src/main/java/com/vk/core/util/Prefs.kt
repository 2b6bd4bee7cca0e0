package com.vk.core.util

import android.content.Context
import com.dalsaza.lite.auth.VKAccountManager

/** Values of the app's settings file. */
object Prefs {
    /** The notification flags setting, 0 when unset. */
    @JvmStatic
    fun getIntPref(): Int = AppContextHolder.context
        .getSharedPreferences(VKAccountManager.SETTINGS, Context.MODE_PRIVATE)
        .getInt("notification_flags", 0)
}
