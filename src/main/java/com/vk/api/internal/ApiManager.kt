/*
 * Runs a request's blocking execSync() on a shared cached thread pool while the caller waits.
 */
package com.vk.api.internal

import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/**
 * Runs API requests for a waiting thread; an interrupt of that thread abandons the request at
 * once. A network failure is tried again up to attempts times.
 */
class ApiManager {
    fun <T> execute(request: ApiRequest<T>, attempts: Int, retryOnNetworkError: Boolean): T {
        var left = attempts
        while (true) {
            val call = io.submit<T> { request.execSync() }
            try {
                return call.get()
            } catch (e: InterruptedException) {
                // cancel(true) interrupts the worker before the interrupt is rethrown to the
                // caller.
                call.cancel(true)
                throw e
            } catch (e: ExecutionException) {
                val cause = e.cause
                // With attempts set to 3, network failures leave left at 2, then 1, then 0, so the
                // call runs three times. Any other error is rethrown at once.
                if (cause !is VKApiExecutionException || !retryOnNetworkError || !cause.isNetworkError() || --left <= 0) throw cause ?: e
                Thread.sleep(RETRY_DELAY_MS)
            }
        }
    }

    companion object {
        private const val RETRY_DELAY_MS = 1000L
        private val io = Executors.newCachedThreadPool()
    }
}
