/*
 * Maps a failure to message text, taken either from resources or from the server.
 */
package com.vk.api.base

import android.content.Context
import com.dalsaza.lite.R
import com.vk.api.sdk.exceptions.VKApiExecutionException

object ApiUtils {
    /** What to tell the user about a failed call: a network error, or the server's message. */
    @JvmStatic
    fun getErrorMessage(context: Context, error: Throwable?): String = when {
        // Checked first, so a network error never shows its own message; an API error with an
        // empty message falls through to R.string.error.
        error is VKApiExecutionException && error.isNetworkError() -> context.getString(R.string.vk_common_network_error)
        error is VKApiExecutionException && error.errorMsg.isNotEmpty() -> error.errorMsg
        else -> context.getString(R.string.error)
    }
}
