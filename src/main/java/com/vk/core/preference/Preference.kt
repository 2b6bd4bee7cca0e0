/*
 * Reads and writes booleans in named private SharedPreferences files through the app context.
 * Writes use apply, which saves to disk asynchronously.
 */
package com.vk.core.preference

import android.content.Context
import com.vk.core.util.AppContextHolder

object Preference {
    @JvmStatic
    fun getBoolean(file: String, key: String, def: Boolean) =
        AppContextHolder.context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def)

    @JvmStatic
    fun setBoolean(file: String, key: String, value: Boolean) =
        AppContextHolder.context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
}
