/*
 * Each source writes only its own fields into the shared snapshot whenever the controller takes
 * one.
 */
package com.vk.reef

import com.vk.reef.dto.ReefSnapshot

/** A source of telemetry state: fills its part of each snapshot. */
interface ReefStateSource {
    fun fillSnapshot(snapshot: ReefSnapshot)
}
