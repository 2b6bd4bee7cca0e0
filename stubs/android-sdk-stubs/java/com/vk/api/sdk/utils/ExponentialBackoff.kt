// Stand-in for the API SDK's exponential backoff (the SDK itself is not used): after each error the
// wait before the next try doubles, from 500 ms up to a minute. e() resets, d() counts an error,
// f() tells whether to wait, a() how long (ms).
package com.vk.api.sdk.utils

class ExponentialBackoff {
    private var errors = 0

    fun e() {
        errors = 0
    }

    fun d() {
        errors++
    }

    fun f() = errors > 0

    fun a(): Long = minOf(MIN_DELAY_MS shl (errors - 1).coerceIn(0, 7), MAX_DELAY_MS)

    companion object {
        private const val MIN_DELAY_MS = 500L
        private const val MAX_DELAY_MS = 60_000L
    }
}
