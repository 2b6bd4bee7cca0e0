// Stand-in for the API SDK's exponential backoff (the SDK itself is not used): after each error the
// wait before the next try doubles, from 500 ms up to a minute. reset() starts over, onError() counts
// an error, shouldWait() tells whether to wait, delayMs() how long.
package com.vk.api.sdk.utils

class ExponentialBackoff {
    private var errors = 0

    fun reset() {
        errors = 0
    }

    fun onError() {
        errors++
    }

    fun shouldWait() = errors > 0

    fun delayMs(): Long = minOf(MIN_DELAY_MS shl (errors - 1).coerceIn(0, 7), MAX_DELAY_MS)

    companion object {
        private const val MIN_DELAY_MS = 500L
        private const val MAX_DELAY_MS = 60_000L
    }
}
