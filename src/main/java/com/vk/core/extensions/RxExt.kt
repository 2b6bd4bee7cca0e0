package com.vk.core.extensions

import android.app.ProgressDialog
import android.content.Context
import io.reactivex.Observable

/** Shows a progress dialog on the given context while the observable runs. */
fun <T> Observable<T>.withProgress(context: Context?): Observable<T> {
    if (context == null) return this
    var dialog: ProgressDialog? = null
    return doOnSubscribe {
        dialog = ProgressDialog(context).apply {
            setCancelable(false)
            show()
        }
    }.doFinally { dialog?.dismiss() }
}

fun <T> Observable<T>.wrapProgress(context: Context?): Observable<T> = withProgress(context)
