/*
 * Finds, among the data sources that the controller returns, the first player tracker,
 * content-state tracker and heartbeat tracker, each through its own lazy lookup that asks the
 * controller again. Only the player tracker is wrapped, in an Exo adapter, and that adapter is
 * built in the constructor.
 */
package com.vk.reef

import com.vk.reef.observers.ReefExoAdapter
import com.vk.reef.trackers.ReefContentStateTracker
import com.vk.reef.trackers.ReefHeartbeatTracker
import com.vk.reef.trackers.ReefPlayerTracker

internal class Reef(private val sdkController: ReefController) {

    private val playerTracker: ReefPlayerTracker? by lazy {
        getStateSources()
                .filterIsInstance<ReefPlayerTracker>()
                .firstOrNull()
    }

    val contentTracker: ReefContentStateTracker? by lazy {
        getStateSources()
                .filterIsInstance<ReefContentStateTracker>()
                .firstOrNull()
    }

    /**
     * Built eagerly, so reading playerTracker here runs its lazy lookup during construction; the
     * adapter stays null for the object's lifetime if no player tracker is found then.
     */
    private val exoAdapter: ReefExoAdapter? = playerTracker?.let { ReefExoAdapter(it) }

    fun getExoAdapter(): ReefExoAdapter? {
        return exoAdapter
    }

    val heartbeatTracker: ReefHeartbeatTracker? by lazy {
        getStateSources()
                .filterIsInstance<ReefHeartbeatTracker>()
                .firstOrNull()
    }

    fun getStateSources(): List<ReefStateSource> {
        return sdkController.getDataSources()
    }
}
