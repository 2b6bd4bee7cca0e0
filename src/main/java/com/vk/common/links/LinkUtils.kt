/*
 * openUrl does nothing for a null context, or when no installed app can handle the link.
 */
package com.vk.common.links

import android.content.Context
import android.content.Intent
import android.net.Uri

object LinkUtils {
    /** Opens the link in the app that handles it. */
    @JvmStatic
    fun openUrl(context: Context?, url: String) {
        context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(context.packageManager) == null) return
        context.startActivity(intent)
    }
}
