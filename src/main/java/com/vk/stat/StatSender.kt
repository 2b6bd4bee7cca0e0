/*
 * Keeps one shared Transport, which posts an events string as a stats.trackEvents API request and
 * returns the server's verdict.
 */
package com.vk.stat

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends event batches to the stats server (the API's stats.trackEvents). */
class StatSender {
    class Transport {
        private class TrackEvents(events: String) : ApiRequest<Boolean>("stats.trackEvents") {
            init {
                param("events", events)
            }

            /**
             * Only a response of exactly 1 counts as accepted; a missing or different value gives
             * false.
             */
            override fun parse(json: JSONObject) = json.optInt("response") == 1
        }

        /** True when the server took the events. */
        fun send(data: String): Boolean = TrackEvents(data).execSync()
    }

    private val transport = Transport()

    fun transport() = transport
}
