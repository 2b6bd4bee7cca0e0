/*
 * Takes a bright-screen wake lock on construction with a 30-minute timeout (30 × 60 × 1000 =
 * 1,800,000 ms).
 */
package com.dalsaza.lite.audio.utils

import android.content.Context
import android.os.PowerManager

/** Keeps the screen on from its making until release. */
class WakeLockEx(context: Context, tag: String) {
    @Suppress("DEPRECATION")
    private val lock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag).apply { acquire(30 * 60 * 1000L) }

    fun release() {
        // Checking isHeld lets release run twice, or after the timeout, without error.
        if (lock.isHeld) lock.release()
    }

    val isHeld get() = lock.isHeld
}
