/*
 * Exposes the current session to other modules. Settings and user details come from the shared
 * settings file named by VKAccountManager.SETTINGS, and the user id comes from VKAccountManager.
 * logout runs the server call, stops the sync queue and then clears AccountStore, in that order.
 * get, getInstance and instance all return the same single object.
 */
package com.vk.bridges

import android.content.Context
import android.net.Uri
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.auth.AuthLogout
import base.sync.queue.VkQueueSyncManager
import com.vk.core.util.AppContextHolder

/** The signed-in session as the web app screens see it: its settings, its user, and logout. */
class AuthBridge private constructor() {
    class Settings {
        /** Host of the app's own web pages: the API host's. */
        fun getWebAppHost(): String = Uri.parse(prefs().getString("api_host", null)
            ?: AppContextHolder.context.getString(R.string.api_host)).host.orEmpty()

        /**
         * A stored pay_url is used as is; otherwise the URL is built from the web app host with
         * the pay path.
         */
        fun getVkPayUrl(): String = prefs().getString("pay_url", null) ?: "https://${getWebAppHost()}/pay"
    }

    class User(private val name: String, private val photo: String) {
        fun getName() = name

        fun getPhoto() = photo
    }

    class Session {
        /**
         * Each call builds a fresh profile carrying only the current uid.
         */
        fun getProfile() = com.vk.dto.user.UserProfile().apply { uid = VKAccountManager.getCurrent().uid }
    }

    fun getSession() = Session()

    fun userId() = VKAccountManager.getCurrent().uid

    fun isMe(uid: Int) = VKAccountManager.isCurrentUser(uid)

    fun getSettings() = Settings()

    /**
     * A missing name or photo in the settings becomes an empty string, never null.
     */
    fun getUser() = User(prefs().getString("account_name", null).orEmpty(), prefs().getString("account_photo", null).orEmpty())

    /** Ends the session on the server (a failure there still ends it here), then forgets it in the store. */
    fun logout(store: AccountStore) {
        // store.clear runs only after the request has returned or thrown; the exception is logged
        // and not rethrown to the caller.
        try {
            AuthLogout().execSync()
        } catch (e: Exception) {
            com.vk.log.L.warn(e)
        }
        VkQueueSyncManager.shutdown()
        store.clear()
    }

    companion object {
        private val instance = AuthBridge()

        @JvmStatic
        fun get() = instance

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun instance() = instance

        /**
         * Opened in private mode from the application context on every call.
         */
        internal fun prefs() = AppContextHolder.context.getSharedPreferences(VKAccountManager.SETTINGS, Context.MODE_PRIVATE)
    }
}
