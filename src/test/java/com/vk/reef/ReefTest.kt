/*
 * Checks that the reef controller's trackers turn system events into requests with the right
 * reason and snapshot, under Robolectric. Each test drives a shadowed system service or a
 * broadcast and idles the main looper where delivery goes through it. It then reads the
 * controller's last request or takes a fresh snapshot.
 */
package com.vk.reef

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import com.vk.reef.dto.ReefRequestReason
import com.vk.reef.dto.network.ReefNetworkType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ReefTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use sees the current instance; !! throws if the controller was never
     * initialised.
     */
    private val controller get() = ReefController.instance!!

    private fun scanResult(ssid: String, level: Int) = ScanResult().apply {
        SSID = ssid
        // Builds the BSSID from the level, so each scan result gets a different one; for -50 the
        // string has 19 characters and takeLast(17) keeps the last 17.
        BSSID = "02:00:00:00:00:0$level".takeLast(17)
        this.level = level
    }

    @Test
    fun networkTrackerReportsConnectivityChange() {
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Broadcasts are delivered on the main looper, so it must be idled before the request
        // exists.
        shadowOf(Looper.getMainLooper()).idle()
        val request = controller.requestController.lastRequest!!
        assertEquals(ReefRequestReason.REACHABILITY_CHANGED, request.reason)
        assertEquals(ReefNetworkType.WIFI, request.snapshot.networkState!!.networkType)
    }

    @Test
    fun wifiTrackerReportsOnlyGoodNetworksOfLastScanWhenAllowed() {
        val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION")
        manager.isWifiEnabled = true
        val wifi = shadowOf(manager)
        wifi.setScanResults(listOf(scanResult("strong", -50), scanResult("weak", -95)))
        context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // Without the location and wifi-state permissions the snapshot has no wifi state at all,
        // even though scan results are present.
        assertNull(controller.takeSnapshot().wifiState)

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // After the grant a new scan is reported in which the -95 network is dropped and the -50
        // one is kept.
        assertEquals(listOf("strong"), controller.takeSnapshot().wifiState!!.wifiNetworks.map { it.ssid })
    }

    @Test
    fun cellChangeReachesTheNetworkTrackerOnADeviceWithoutCellLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val telephony = shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // Initialised after fine location is granted and before the cell info changes, so the
        // controller's tracker sees the update.
        ReefController.init(context, VkReefApplicationSettings())
        telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).build()))
        val request = controller.requestController.lastRequest!!
        assertEquals(ReefRequestReason.NETWORK_CHANGED, request.reason)
        // The single registered LTE cell is reported as type "lte" among the near cells.
        assertEquals("lte", request.snapshot.networkState!!.nearCellInfo.single().type)
    }

    @Test
    fun videoPlayerStateReachesItsTrackerThroughReef() {
        // No looper is idled here, so the player callback must reach the controller's last request
        // directly through the adapter that Reef hands out.
        Reef(controller).getExoAdapter()!!.onIsPlayingChanged(true)
        val request = controller.requestController.lastRequest!!
        assertEquals(ReefRequestReason.PLAYER_STATE_CHANGED, request.reason)
        assertEquals(true, request.snapshot.isPlaying)
    }
}
