/*
 * Collects subscriptions in a CompositeDisposable and disposes them all when the fragment is
 * destroyed.
 */
package com.vk.core.fragments

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A screen whose subscriptions end with it. */
open class BaseRxFragment : BaseFragment() {
    private val disposables = CompositeDisposable()

    fun trackDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun runDelayed(action: () -> Unit, delayMillis: Long) = postDelayed(action, delayMillis)

    override fun onDestroy() {
        // Once disposed, the composite immediately disposes any subscription added to it later.
        disposables.dispose()
        super.onDestroy()
    }
}
