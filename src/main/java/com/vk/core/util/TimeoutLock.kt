package com.vk.core.util

import android.os.SystemClock

/** Lets one caller through per timeout: a check while the lock is free locks it for timeoutMs. */
class TimeoutLock(private val timeoutMs: Long) {
    private var lockedUntil = 0L

    @Synchronized
    fun isLocked(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now < lockedUntil) return true
        lockedUntil = now + timeoutMs
        return false
    }
}
