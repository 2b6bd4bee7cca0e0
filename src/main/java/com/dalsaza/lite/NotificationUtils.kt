package com.dalsaza.lite

import android.content.Context
import androidx.preference.PreferenceManager

object NotificationUtils {
    /** Kinds of push notifications, each with the preference that switches it. */
    enum class Type(val preferenceKey: String) {
        MESSAGES("push_messages"),
        GROUP_CHATS("push_group_chats")
    }

    /** The server's value for the type's switch as the preferences hold it: "on" or "off". */
    @JvmStatic
    fun getPushSettingsValue(context: Context, type: Type): String =
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(type.preferenceKey, true)) "on" else "off"
}
