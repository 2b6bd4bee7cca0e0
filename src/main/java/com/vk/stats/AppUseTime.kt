/*
 * Times each section per owner with the elapsedRealtime clock, which wall-clock changes do not
 * affect. Each finished span, in milliseconds, is added to the section's total. resume and pause
 * are plain aliases of start and stop.
 */
package com.vk.stats

import android.os.SystemClock

/** How long each section of the app was in use. */
object AppUseTime {
    enum class Section { profile, photo_album }

    /**
     * The key is section plus owner, so two open screens of one section are timed separately;
     * calling start again restarts that owner's timer.
     */
    private val started = HashMap<Pair<Section, Any>, Long>()
    private val totals = HashMap<Section, Long>()

    fun start(section: Section, owner: Any) {
        synchronized(this) { started[section to owner] = SystemClock.elapsedRealtime() }
    }

    fun stop(section: Section, owner: Any) {
        synchronized(this) {
            // A stop without a matching start adds nothing. A start at 5000 ms and a stop at 12000
            // ms add 7000 ms.
            val from = started.remove(section to owner) ?: return
            totals[section] = (totals[section] ?: 0L) + SystemClock.elapsedRealtime() - from
        }
    }

    fun resume(section: Section, owner: Any) = start(section, owner)

    fun pause(section: Section, owner: Any) = stop(section, owner)

    fun total(section: Section) = synchronized(this) { totals[section] ?: 0L }
}
