/*
 * Keeps the latest Wi-Fi scan results pushed by a broadcast receiver and, on each snapshot,
 * reports only the networks with strong enough signal. subscribe must run first, or the scan list
 * stays empty; fillSnapshot then converts that list through the network utility and filters it.
 */
package com.vk.reef.trackers

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

import com.vk.reef.ReefStateSource
import com.vk.reef.dto.ReefSnapshot
import com.vk.reef.dto.ReefWifiState
import com.vk.reef.utils.ReefLogger
import com.vk.reef.utils.ReefNetworkUtil
import com.vk.reef.utils.ReefPermissionsUtil
import com.vk.reef.utils.ReefWifiReceiver

internal class ReefWifiTracker(
    private val permissionsUtil: ReefPermissionsUtil,
    private val logger: ReefLogger,
    private val networkUtil: ReefNetworkUtil,
    private val wifiManager: WifiManager?
) : ReefStateSource {
    private var state = ReefWifiState(emptyList())
    /**
     * Replaced wholesale on each scan callback, so it always holds just the most recent scan.
     */
    private val scanResult = mutableListOf<ScanResult>()

    fun subscribe(context: Context) {
        val wifiReceiver =
            ReefWifiReceiver(permissionsUtil, logger) { wifiScanResults: List<ScanResult> ->
                logger.log("ReefWifiTracker.OnScanAvailable : current=${scanResult.size} new=${wifiScanResults.size}")
                scanResult.clear()
                scanResult.addAll(wifiScanResults)
            }
        ReefWifiReceiver.register(wifiReceiver, context)
    }

    override fun fillSnapshot(snapshot: ReefSnapshot) {
        // Either early return leaves the snapshot's Wi-Fi state untouched rather than emptied.
        if (!permissionsUtil.hasWifiScanPermissions()) return
        if (wifiManager == null || !wifiManager.isWifiEnabled) return
        val currentScan = networkUtil.getWifiNetworks(wifiManager, scanResult)
        state =
            state.copy(
                wifiNetworks = currentScan
                    .filter {
                        // networks without a known signal quality count as 0
                        (it.getSignalQuality() ?: 0f) >= 0.6f
                    })
        snapshot.setWifiState(state.copy())
    }
}
