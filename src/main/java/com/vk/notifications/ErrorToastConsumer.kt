package com.vk.notifications

import android.content.Context
import com.vk.api.base.ApiUtils
import com.vk.core.util.ToastUtils
import io.reactivex.functions.Consumer

// Consumer<Throwable>.
// Default error handler which just displays an error toast.
internal class ErrorToastConsumer(private val context: Context) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        onError(t)
    }

    private fun onError(e: Throwable?) {
        // Every error is shown as a toast, with the message text built from the throwable and
        // context.
        ToastUtils.showMessage(ApiUtils.getErrorMessage(context, e))
    }
}
