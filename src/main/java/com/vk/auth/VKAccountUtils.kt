/*
 * Tells whether a user id belongs to someone other than the signed-in account.
 */
package com.vk.auth

import com.dalsaza.lite.auth.VKAccountManager

object VKAccountUtils {
    @JvmStatic
    fun isOtherUser(uid: Int) = uid != VKAccountManager.getCurrent().uid
}
