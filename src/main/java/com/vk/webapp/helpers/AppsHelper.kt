/*
 * Opens an app for a referrer. HTML5 games go to the game screen, at their own URL or at the
 * default one when the URL is blank, with hash "ref=<ref>". Other apps open their URL as a link.
 */
package com.vk.webapp.helpers

import android.content.Context
import com.vk.common.links.LinkUtils
import com.vk.dto.common.data.ApiApplication
import com.vk.webapp.fragments.VkHtmlGameFragment

object AppsHelper {
    /** Opens an HTML5 game on its game screen (at its address, or the default one), any other app at its address. */
    @JvmStatic
    fun openApp(context: Context, app: ApiApplication, ref: String): Boolean {
        if (app.isHtmlGame()) {
            val url = app.url
            (if (url.isNullOrBlank()) VkHtmlGameFragment.Builder(app, hash = "ref=$ref") else VkHtmlGameFragment.Builder(app, url, "ref=$ref")).go(context)
            return true
        }
        app.url?.let { LinkUtils.openUrl(context, "$it#ref=$ref") }
        return true
    }
}
