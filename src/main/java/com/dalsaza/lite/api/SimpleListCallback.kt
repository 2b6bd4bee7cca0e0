/*
 * Passes a loaded VKList page to the GridFragment's onDataLoaded and hands failures to its
 * onLoadError instead of the default toast.
 */
package com.dalsaza.lite.api

import com.dalsaza.lite.fragments.grid.GridFragment
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.data.VKList

/** Hands a loaded page to the list screen, or the error. */
class SimpleListCallback<T>(private val fragment: GridFragment<T>) : SimpleCallback<VKList<T>>() {
    override fun onSuccess(result: VKList<T>) = fragment.onDataLoaded(result)

    override fun onError(error: VKApiExecutionException) = fragment.onLoadError(error)
}
