package com.vk.bridges

import com.dalsaza.lite.auth.VKAccountManager
import com.vk.dto.user.UserProfile

/** The signed-in session, as screens ask for it. */
class AuthBridge private constructor() {
    class Session {
        fun getProfile() = UserProfile().apply { uid = VKAccountManager.getCurrent().uid }
    }

    fun getSession() = Session()

    fun isMe(uid: Int) = VKAccountManager.isCurrentUser(uid)

    companion object {
        private val instance = AuthBridge()

        @JvmStatic
        fun getInstance() = instance
    }
}
