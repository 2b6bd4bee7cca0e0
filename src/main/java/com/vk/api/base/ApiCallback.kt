/*
 * Receives one request's outcome: the parsed result, or the API failure.
 */
package com.vk.api.base

import com.vk.api.sdk.exceptions.VKApiExecutionException

interface ApiCallback<T> {
    fun success(result: T)

    fun failure(error: VKApiExecutionException)
}
