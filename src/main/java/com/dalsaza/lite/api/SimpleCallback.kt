/*
 * Routes ApiCallback's success and failure to onSuccess and onError; the default onError shows the
 * error's errorMsg through ToastUtils, and subclasses may replace that.
 */
package com.dalsaza.lite.api

import com.vk.api.base.ApiCallback
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils

/** A callback that shows the server's error message unless onError is overridden. */
abstract class SimpleCallback<T> : ApiCallback<T> {
    abstract fun onSuccess(result: T)

    open fun onError(error: VKApiExecutionException) {
        ToastUtils.showMessage(error.errorMsg)
    }

    override fun success(result: T) = onSuccess(result)

    override fun failure(error: VKApiExecutionException) = onError(error)
}
