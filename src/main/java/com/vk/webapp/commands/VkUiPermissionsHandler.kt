/*
 * Stores per-app grants as booleans in one private preferences file; this class only ever sets a
 * grant to true.
 */
package com.vk.webapp.commands

import android.content.Context
import com.vk.core.util.AppContextHolder

/** What the user has allowed a web app, kept on the device per app. */
class VkUiPermissionsHandler(private val appId: Int) {
    enum class Permissions { EMAIL, GEO }

    private val prefs get() = AppContextHolder.context.getSharedPreferences("vk_apps_permissions", Context.MODE_PRIVATE)

    /**
     * The key joins app id and permission name, e.g. app 42 asking EMAIL reads "42_EMAIL"; an
     * absent key means not granted.
     */
    fun isGranted(permission: Permissions) = prefs.getBoolean("${appId}_${permission.name}", false)

    fun grant(permission: Permissions) {
        prefs.edit().putBoolean("${appId}_${permission.name}", true).apply()
    }
}
