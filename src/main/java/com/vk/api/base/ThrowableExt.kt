/*
 * Shows a failure as a toast.
 */
package com.vk.api.base

import com.dalsaza.lite.R
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils

object ThrowableExt {
    /** Shows the server's message, or the network error text when there was no answer. */
    @JvmStatic
    fun toast(error: Throwable) {
        // Every other case, including non-API throwables and empty messages, gets the network
        // error text.
        if (error is VKApiExecutionException && !error.isNetworkError() && error.errorMsg.isNotEmpty()) ToastUtils.showMessage(error.errorMsg)
        else ToastUtils.showToast(R.string.vk_common_network_error)
    }
}
