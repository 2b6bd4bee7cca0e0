/*
 * Helpers the trackers use: app settings, logging, permission checks, network readings, and the
 * two broadcast receivers for connectivity changes and Wi-Fi scans. ReefNetworkUtil maps platform
 * codes to telemetry enums and reads interfaces that are up and not loopback. The receivers turn
 * system broadcasts into callbacks.
 */
package com.vk.reef.utils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.vk.log.L
import com.vk.reef.dto.ReefBuildType
import com.vk.reef.dto.ReefWifiNetwork
import com.vk.reef.dto.network.ReefMobileNetworkDataState
import com.vk.reef.dto.network.ReefNetworkType
import java.net.NetworkInterface

/** What the telemetry reports about the app. */
interface ReefApplicationSettings {
    /**
     * Read again for every snapshot.
     */
    fun getDeviceState(): Int
    fun getAppVersion(): String
    fun getDeviceId(): String
    fun getAppId(): String
    fun getBuildType(): ReefBuildType
}

class ReefLogger {
    fun log(message: String) {
        L.debug(message)
    }
}

class ReefPermissionsUtil(private val context: Context) {
    /**
     * Checks the grant at the time of each call, so a permission granted or revoked later is seen
     * on the next check.
     */
    private fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Both Wi-Fi state and fine location must be granted.
     */
    fun hasWifiScanPermissions() = granted(Manifest.permission.ACCESS_WIFI_STATE) && granted(Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasCellInfoPermissions() = granted(Manifest.permission.ACCESS_FINE_LOCATION)
}

/** Reads the network facts the trackers report. */
@Suppress("DEPRECATION")
class ReefNetworkUtil(private val context: Context) {

    /** Networks of the scan with their signal quality: 0 at -100 dBm or less, 1 at -50 dBm or more. */
    fun getWifiNetworks(@Suppress("UNUSED_PARAMETER") wifiManager: WifiManager, scan: List<ScanResult>): List<ReefWifiNetwork> = scan.map {
        // Maps the level linearly as (level + 100) / 50, clamped to 0..1. For example, -75 dBm
        // gives 0.5, -40 gives 1, and -110 gives 0.
        ReefWifiNetwork(it.SSID, it.BSSID, it.level, ((it.level + 100) / 50f).coerceIn(0f, 1f))
    }

    /**
     * An active type of -1 is reported as no network, and any type not listed here is UNKNOWN.
     */
    fun getNetworkType(activeNetworkType: Int, activeNetworkSubtype: Int): ReefNetworkType = when (activeNetworkType) {
        -1 -> ReefNetworkType.NONE
        ConnectivityManager.TYPE_WIFI -> ReefNetworkType.WIFI
        ConnectivityManager.TYPE_ETHERNET -> ReefNetworkType.ETHERNET
        // Mobile subtypes not named below fall to the else branch and count as 3G, so HSPA, for
        // example, gives MOBILE_3G.
        ConnectivityManager.TYPE_MOBILE -> when (activeNetworkSubtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> ReefNetworkType.MOBILE_2G
            // IWLAN is counted as 4G, the same as LTE.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> ReefNetworkType.MOBILE_4G
            TelephonyManager.NETWORK_TYPE_NR -> ReefNetworkType.MOBILE_5G
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> ReefNetworkType.UNKNOWN
            else -> ReefNetworkType.MOBILE_3G
        }
        else -> ReefNetworkType.UNKNOWN
    }

    /**
     * Null or any code not listed gives DATA_UNKNOWN.
     */
    fun getDataState(state: Int?): ReefMobileNetworkDataState = when (state) {
        TelephonyManager.DATA_DISCONNECTED -> ReefMobileNetworkDataState.DATA_DISCONNECTED
        TelephonyManager.DATA_CONNECTING -> ReefMobileNetworkDataState.DATA_CONNECTING
        TelephonyManager.DATA_CONNECTED -> ReefMobileNetworkDataState.DATA_CONNECTED
        TelephonyManager.DATA_SUSPENDED -> ReefMobileNetworkDataState.DATA_SUSPENDED
        else -> ReefMobileNetworkDataState.DATA_UNKNOWN
    }

    /**
     * A null enumeration, or any exception while reading, gives an empty list, so the callers
     * below get no interfaces instead of an error.
     */
    private fun upInterfaces() = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().filter { it.isUp && !it.isLoopback }
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Interface names only, for example wlan0.
     */
    fun getInterfaces(): List<String> = upInterfaces().map { it.name }

    /**
     * The first up interface that has at least one address, or null when none has one.
     */
    fun getDefaultEth(): String? = upInterfaces().firstOrNull { it.inetAddresses.hasMoreElements() }?.name

    /** The Wi-Fi network's name when on Wi-Fi, else the mobile operator's. */
    fun getNetworkName(): String? {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is not Wi-Fi, so it falls through to the operator name. The SSID
        // is returned as the platform gives it.
        return if (connectivity.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) {
            (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.ssid
        } else {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
        }
    }

    fun getIpAddresses(@Suppress("UNUSED_PARAMETER") telephonyManager: TelephonyManager?): List<String> =
        upInterfaces().flatMap { it.inetAddresses.toList() }.mapNotNull { it.hostAddress }

    /** The signal level, 0 (none) to 4 (great). */
    fun getSignalStrengthInfo(signalStrength: SignalStrength): Int = signalStrength.level
}

/** Tells whether mobile data is the connected network, on each connectivity change. */
@Suppress("DEPRECATION")
class ReefNetworkReceiver(private val onChanged: (Boolean) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Reports false when there is no active network, when it is not mobile, or when it is not
        // yet connected.
        onChanged(info?.type == ConnectivityManager.TYPE_MOBILE && info.isConnected)
    }

    companion object {
        /**
         * The filter for the connectivity broadcast that onReceive handles.
         */
        fun createIntentFilter() = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    }
}

/** Hands on the results of each Wi-Fi scan, when the app may read them. */
class ReefWifiReceiver(
    private val permissionsUtil: ReefPermissionsUtil,
    private val logger: ReefLogger,
    private val onScan: (List<ScanResult>) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without both permissions the scan is ignored and onScan is not called.
        if (!permissionsUtil.hasWifiScanPermissions()) {
            logger.log("ReefWifiReceiver: no scan permission")
            return
        }
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A null result list from the platform is passed on as empty.
        onScan(wifi.scanResults.orEmpty())
    }

    companion object {
        fun register(receiver: ReefWifiReceiver, context: Context) {
            // Registers for the scan-results broadcast on the given context, which is also the
            // context it must later be unregistered from.
            context.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        }
    }
}
