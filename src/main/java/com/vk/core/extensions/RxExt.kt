/*
 * Wraps observables so that a non-cancelable or optionally cancelable ProgressDialog shows while
 * they run. withProgress shows the dialog at subscribe time, while withProgressDialog and
 * withLoader post it to the main looper after a delay. All three dismiss the dialog in doFinally,
 * which runs on completion, error or disposal. A null context returns the observable unchanged.
 */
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

/**
 * Shows a progress dialog with the message while the observable runs, once it has run for the
 * delay; a cancelable dialog ends the work when cancelled.
 */
fun <T> Observable<T>.withProgressDialog(context: Context?, delayMillis: Long, messageRes: Int, cancelable: Boolean, indeterminate: Boolean): Observable<T> {
    if (context == null) return this
    val handler = android.os.Handler(android.os.Looper.getMainLooper())
    var dialog: ProgressDialog? = null
    var subscription: io.reactivex.disposables.Disposable? = null
    val show = Runnable {
        dialog = ProgressDialog(context).apply {
            setMessage(context.getString(messageRes))
            isIndeterminate = indeterminate
            setCancelable(cancelable)
            // Cancelling the dialog disposes the upstream subscription, which in turn runs
            // doFinally.
            setOnCancelListener { subscription?.dispose() }
            show()
        }
    }
    return doOnSubscribe {
        subscription = it
        // If the work ends before the delay, doFinally removes the pending show and no dialog ever
        // appears. For example, a delay of 500 with work that ends after 200 ms shows nothing.
        handler.postDelayed(show, delayMillis)
    }.doFinally {
        handler.removeCallbacks(show)
        dialog?.dismiss()
    }
}
/** Shows a progress dialog on the context only if the observable is still running after the delay. */
fun <T> Observable<T>.withLoader(context: Context?, delayMs: Long): Observable<T> {
    if (context == null) return this
    var dialog: ProgressDialog? = null
    val handler = android.os.Handler(android.os.Looper.getMainLooper())
    val show = Runnable { dialog = ProgressDialog(context).apply { setCancelable(false); show() } }
    return doOnSubscribe { handler.postDelayed(show, delayMs) }
        .doFinally {
            handler.removeCallbacks(show)
            // The dismissal is posted to the main looper because doFinally may run on whatever
            // thread the work ended on.
            handler.post { dialog?.dismiss() }
        }
}

/**
 * Returns the same disposable after adding it, so the call can end a subscribe chain.
 */
fun io.reactivex.disposables.Disposable.addTo(disposables: io.reactivex.disposables.CompositeDisposable) = also { disposables.add(it) }
