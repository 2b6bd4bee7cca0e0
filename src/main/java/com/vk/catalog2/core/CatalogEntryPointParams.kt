/*
 * Supplies a catalog entry point with its event bus, which is the app-wide RxBus unless another is
 * passed, and with an analytics helper that writes search events to the debug log.
 */
package com.vk.catalog2.core

import android.util.Log
import common.rx.bus.RxBus

/** The entry point's event bus and analytics. */
class CatalogEntryPointParams(private val bus: RxBus = RxBus.instance) {
    class AnalyticsHelper {
        /**
         * Logs under the CatalogAnalytics tag; nothing is sent elsewhere.
         */
        fun trackSearchQuery(query: String) {
            Log.d("CatalogAnalytics", "search query $query")
        }

        fun trackSearchMode(searching: Boolean) {
            Log.d("CatalogAnalytics", "search mode $searching")
        }
    }

    private val analytics = AnalyticsHelper()

    fun eventsBus() = bus

    /**
     * Declared nullable, but it always returns the one helper built with this object.
     */
    fun analyticsHelper(): AnalyticsHelper? = analytics
}
