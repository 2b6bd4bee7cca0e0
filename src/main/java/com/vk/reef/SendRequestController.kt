/*
 * Each request takes a fresh snapshot from the controller, so the report shows every source at the
 * moment of the request, not just the source that asked.
 */
package com.vk.reef

import com.vk.reef.dto.ReefRequestReason
import com.vk.reef.dto.ReefSnapshot
import com.vk.reef.utils.ReefLogger

/**
 * Sends a telemetry report when a source asks: a snapshot filled by every source, with the reason.
 * The telemetry server is not part of the app: the report is logged and kept as the last one.
 */
class SendRequestController(private val controller: ReefController, private val logger: ReefLogger) {
    class ReefRequest(val source: ReefStateSource, val reason: ReefRequestReason, val snapshot: ReefSnapshot)

    /**
     * Volatile, so readers on other threads see the latest report. Each request replaces the
     * previous one.
     */
    @Volatile
    var lastRequest: ReefRequest? = null
        private set

    fun sendRequest(source: ReefStateSource, reason: ReefRequestReason) {
        val snapshot = controller.takeSnapshot()
        // networkState stays null until the network tracker fills it, and in that case it is
        // logged as null.
        logger.log("reef request $reason from ${source.javaClass.simpleName}: ${snapshot.networkState?.networkType}")
        lastRequest = ReefRequest(source, reason, snapshot)
    }
}
