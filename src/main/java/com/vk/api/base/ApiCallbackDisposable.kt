package com.vk.api.base

import android.app.Activity
import com.vk.core.extensions.withProgress
import io.reactivex.disposables.Disposable

/** A request and its callback: exec() runs the request, with a progress dialog if asked for. */
class ApiCallbackDisposable<T>(private val request: ApiRequest<T>, private val callback: ApiCallback<T>) {
    private var progressActivity: Activity? = null

    fun withProgress(activity: Activity?) = apply { progressActivity = activity }

    fun exec(): Disposable = request.toObservable().withProgress(progressActivity).subscribe(
        { callback.success(it) },
        { callback.failure(it as? com.vk.api.sdk.exceptions.VKApiExecutionException
            ?: com.vk.api.sdk.exceptions.VKApiExecutionException(com.vk.api.sdk.exceptions.VKApiExecutionException.NETWORK_ERROR, "", it.toString(), it)) }
    )
}
