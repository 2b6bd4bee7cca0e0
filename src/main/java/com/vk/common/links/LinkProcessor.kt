/*
 * process and open are the same call; the other two check whether a URI is a web link and whether
 * a host belongs to the app.
 */
package com.vk.common.links

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.bridges.AuthBridge

/** Opens links that leave a web screen: in whatever app on the device takes them. */
object LinkProcessor {
    @JvmStatic
    fun process(context: Context, url: String) = open(context, url)

    @JvmStatic
    fun open(context: Context, url: String) {
        val uri = Uri.parse(if (Uri.parse(url).scheme == null) "https://$url" else url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Starting an activity from a context that is not an activity needs a new task.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun canOpen(uri: Uri) = uri.scheme == "http" || uri.scheme == "https"

    /** Hosts of the app's own pages (and their subdomains), which stay inside a web screen. */
    @JvmStatic
    fun getInternalHostPattern(): Regex {
        return Regex("(.+\\.)?" + Regex.escape(AuthBridge.get().getSettings().getWebAppHost()))
    }
}
