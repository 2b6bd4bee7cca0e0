package com.vk.core.util

import android.net.Uri
import com.dalsaza.lite.auth.VKAccountManager

/** Parameters every page of the app's own web screens gets. */
object UriExt {
    @JvmStatic
    fun appendDefaults(builder: Uri.Builder): Uri.Builder = builder
        .appendQueryParameter("vk_user_id", VKAccountManager.getCurrent().uid.toString())
        .appendQueryParameter("vk_platform", "android")

    @JvmStatic
    fun appendCommonParams(builder: Uri.Builder) = appendDefaults(builder)
}
