package com.vk.api.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.vk.api.sdk.exceptions.VKApiExecutionException
import io.reactivex.disposables.Disposable

/**
 * A request with its callback. execute() runs it off the main thread and calls back on the main
 * thread, with a progress dialog over the given activity while it runs; executeSync() runs it on
 * the calling thread.
 */
class ApiCallbackDisposable<T>(private val request: ApiRequest<T>, private val callback: ApiCallback<T>) : Disposable {
    private var progressContext: Context? = null
    private var progress: ProgressDialog? = null
    private var disposable: Disposable? = null

    fun withProgress(context: Context?) = apply { progressContext = context }

    @Suppress("DEPRECATION")
    fun execute() = apply {
        val context = progressContext
        if (context is Activity && !context.isFinishing) {
            progress = ProgressDialog(context).apply {
                setCancelable(false)
                show()
            }
        }
        disposable = request.toObservable().subscribe(
            { hideProgress(); callback.success(it) },
            { hideProgress(); callback.failure(request.asApiError(it)) }
        )
    }

    /** True when the request succeeded; the callback has run either way. */
    fun executeSync(): Boolean {
        val result = try {
            request.execSync()
        } catch (e: VKApiExecutionException) {
            callback.failure(e)
            return false
        }
        callback.success(result)
        return true
    }

    private fun hideProgress() {
        progress?.takeIf { it.isShowing }?.dismiss()
        progress = null
    }

    override fun dispose() {
        hideProgress()
        disposable?.dispose()
    }

    override fun isDisposed() = disposable?.isDisposed ?: false
}
