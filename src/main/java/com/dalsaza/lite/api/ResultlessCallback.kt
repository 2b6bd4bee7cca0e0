/*
 * Adapts ApiCallback for calls whose result is unused: success drops the result, and a failure
 * toasts only when there is no fragment or it is added, so a detached screen shows nothing.
 */
package com.dalsaza.lite.api

import com.vk.api.base.ApiCallback
import com.vk.api.base.ThrowableExt
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.fragments.FragmentImpl

/** A callback that needs no result; a failure shows its message while the fragment is attached. */
abstract class ResultlessCallback<T>(private val fragment: FragmentImpl?) : ApiCallback<T> {
    abstract fun success()

    override fun success(result: T) = success()

    override fun failure(error: VKApiExecutionException) {
        if (fragment == null || fragment.isAdded) ThrowableExt.toast(error)
    }
}
