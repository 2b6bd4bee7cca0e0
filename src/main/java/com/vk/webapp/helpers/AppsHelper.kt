package com.vk.webapp.helpers

import android.content.Context
import com.vk.common.links.LinkUtils
import com.vk.dto.common.data.ApiApplication

object AppsHelper {
    /** Opens the mini app or game at its address. */
    @JvmStatic
    fun openApp(context: Context, app: ApiApplication, ref: String): Boolean {
        app.url?.let { LinkUtils.openUrl(context, "$it#ref=$ref") }
        return true
    }
}
