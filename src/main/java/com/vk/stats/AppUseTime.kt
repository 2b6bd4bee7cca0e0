package com.vk.stats

import android.os.SystemClock

/** Counts the time spent in each section of the app while its screen is resumed. */
object AppUseTime {
    enum class Section { photo_album }

    private val started = HashMap<Any, Long>()
    private val totals = HashMap<Section, Long>()

    @JvmStatic
    fun resume(section: Section, owner: Any) {
        started[owner] = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun pause(section: Section, owner: Any) {
        val start = started.remove(owner) ?: return
        totals[section] = (totals[section] ?: 0L) + SystemClock.elapsedRealtime() - start
    }
}
