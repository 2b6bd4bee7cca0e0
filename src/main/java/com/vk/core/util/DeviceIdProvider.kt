package com.vk.core.util

import android.content.Context
import com.dalsaza.lite.auth.VKAccountManager
import java.util.UUID

/** This installation's id, made once and kept in the settings. */
object DeviceIdProvider {
    @JvmStatic
    @Synchronized
    fun getDeviceId(): String {
        val prefs = AppContextHolder.context.getSharedPreferences(VKAccountManager.SETTINGS, Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }
}
