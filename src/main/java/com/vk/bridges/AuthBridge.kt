package com.vk.bridges

import com.dalsaza.lite.auth.VKAccountManager

/** The bridge to the signed-in account. */
object AuthBridge {
    @JvmStatic
    fun instance() = this

    fun userId() = VKAccountManager.getCurrent().uid
}
