package com.vk.core.util

import android.os.SystemClock

/** Time counted while running, kept across pauses. */
class ElapsedTimeCounter {
    private var total = 0L
    private var startedAt = -1L

    fun start() {
        if (startedAt < 0) startedAt = SystemClock.elapsedRealtime()
    }

    fun pause() {
        if (startedAt >= 0) total += SystemClock.elapsedRealtime() - startedAt
        startedAt = -1
    }

    fun reset() {
        total = 0
        if (startedAt >= 0) startedAt = SystemClock.elapsedRealtime()
    }

    fun getElapsed() = total + if (startedAt >= 0) SystemClock.elapsedRealtime() - startedAt else 0
}
