/*
 * Wires the telemetry together once. It builds the permission and network helpers on the
 * application context, the five state sources, and the request controller they report to. The
 * network and Wi-Fi trackers are subscribed to system broadcasts in the constructor, so creating a
 * controller starts tracking. takeSnapshot asks every source to fill one snapshot, and the request
 * controller calls it for each report. The companion holds the instance that init creates.
 */
package com.vk.reef

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.vk.reef.dto.ReefSnapshot
import com.vk.reef.observers.ReefNetworkCellInfoObserver
import com.vk.reef.trackers.ReefContentStateTracker
import com.vk.reef.trackers.ReefHeartbeatTracker
import com.vk.reef.trackers.ReefNetworkInfoTracker
import com.vk.reef.trackers.ReefPlayerTracker
import com.vk.reef.trackers.ReefWifiTracker
import com.vk.reef.utils.ReefApplicationSettings
import com.vk.reef.utils.ReefLogger
import com.vk.reef.utils.ReefNetworkUtil
import com.vk.reef.utils.ReefPermissionsUtil

/**
 * The network telemetry: creates the state sources, subscribes the network and Wi-Fi trackers to
 * the system's changes, and takes snapshots of all sources for the reports they ask for.
 */
class ReefController(context: Context, private val settings: ReefApplicationSettings) {
    private val logger = ReefLogger()
    /**
     * Created before the sources because they need it. It calls back into takeSnapshot, which
     * reads dataSources.
     */
    val requestController = SendRequestController(this, logger)
    private val dataSources: List<ReefStateSource>

    init {
        // Only the application context is passed on, so no activity is held.
        val app = context.applicationContext
        val permissions = ReefPermissionsUtil(app)
        val networkUtil = ReefNetworkUtil(app)
        // System services are cast with as?, so a missing service reaches the tracker as null
        // instead of failing here.
        val networkTracker = ReefNetworkInfoTracker(
            requestController,
            app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager,
            app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager,
            ReefNetworkCellInfoObserver(), networkUtil, permissions, logger
        )
        val wifiTracker = ReefWifiTracker(permissions, logger, networkUtil, app.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
        // The order of this list is the order in which sources fill each snapshot.
        dataSources = listOf(networkTracker, wifiTracker, ReefPlayerTracker(requestController), ReefContentStateTracker(),
            ReefHeartbeatTracker(requestController))
        // The trackers are subscribed only after dataSources is assigned, because a report sent
        // from a subscription calls takeSnapshot, which iterates that list.
        networkTracker.subscribe(app)
        wifiTracker.subscribe(app)
    }

    fun getDataSources(): List<ReefStateSource> = dataSources

    /**
     * The device state is read from the settings again for each snapshot.
     */
    fun takeSnapshot() = ReefSnapshot(settings.getDeviceState()).also { snapshot -> dataSources.forEach { it.fillSnapshot(snapshot) } }

    companion object {
        /**
         * Volatile, so a controller set by init on one thread is visible to other threads.
         */
        @Volatile
        var instance: ReefController? = null
            private set

        fun init(context: Context, settings: ReefApplicationSettings) {
            instance = ReefController(context, settings)
        }
    }
}
