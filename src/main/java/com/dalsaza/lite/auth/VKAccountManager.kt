package com.dalsaza.lite.auth

import android.content.Context
import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder

/**
 * The signed-in account. Sign-in itself is a service this app does not hold: the account (uid and
 * token) is given by the settings "account_uid" and "account_token", by default those of
 * res/values/settings.xml.
 */
object VKAccountManager {
    class Account(val uid: Int, val token: String) {
        val isAuthorized: Boolean
            get() = uid != 0 && token.isNotEmpty()

        /** Calls need the call engine, which this app does not hold. */
        fun canMakeCalls() = false

        /** The profile editor is the app's own screen, not a web page. */
        fun useWebProfileEdit() = false
    }

    @JvmStatic
    fun getCurrent(): Account {
        val context = AppContextHolder.context
        val prefs = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
        return Account(
            prefs.getString("account_uid", null)?.toInt() ?: context.resources.getInteger(R.integer.account_uid),
            prefs.getString("account_token", null) ?: context.getString(R.string.account_token)
        )
    }

    /** Only the account's own short address can be edited. */
    @JvmStatic
    fun canEditDomain(uid: Int) = getCurrent().isAuthorized && getCurrent().uid == uid

    const val SETTINGS = "settings"
}
