/*
 * Value types of the telemetry: request reasons, build types, and the network and Wi-Fi state that
 * sources write into a snapshot.
 */
package com.vk.reef.dto

import com.vk.reef.dto.network.ReefCellInfo
import com.vk.reef.dto.network.ReefMobileNetworkDataState
import com.vk.reef.dto.network.ReefNetworkType

/**
 * Why a report was sent. Each source passes its own reason.
 */
enum class ReefRequestReason { REACHABILITY_CHANGED, NETWORK_CHANGED, PLAYER_STATE_CHANGED, HEARTBEAT }

enum class ReefBuildType { BETA, RELEASE, DEBUG, UNKNOWN }

/** A Wi-Fi network of the last scan; signal quality from 0 to 1. */
data class ReefWifiNetwork(val ssid: String?, val bssid: String?, val level: Int, private val signalQuality: Float?) {
    fun getSignalQuality() = signalQuality
}

data class ReefWifiState(val wifiNetworks: List<ReefWifiNetwork>)

/**
 * One reading of the network. The Int fields hold the platform's raw type, subtype and signal
 * codes as they were read.
 */
data class ReefNetworkState(
    val networkType: ReefNetworkType,
    val activeNetworkType: Int?,
    val dataNetworkType: Int?,
    val activeNetworkSubtype: Int?,
    val simOperator: String?,
    val networkOperator: String?,
    val isNetworkRoaming: Boolean,
    val dataState: ReefMobileNetworkDataState,
    val interfaceList: List<String>,
    val defaultEth: String?,
    val networkName: String?,
    val nearCellInfo: List<ReefCellInfo>,
    val farCellInfo: List<ReefCellInfo>,
    val ipAddresses: List<String>,
    val signalStrength: Int?
)

/** What the sources tell at one moment; each source fills its part. */
class ReefSnapshot(val deviceState: Int) {
    /**
     * Network and Wi-Fi state are set only through their setters, while the remaining fields are
     * set directly by their sources.
     */
    var networkState: ReefNetworkState? = null
        private set
    var wifiState: ReefWifiState? = null
        private set
    /**
     * Null until the player source fills it.
     */
    var isPlaying: Boolean? = null
    var contentId: String? = null
    var heartbeatTime: Long? = null

    fun setNetworkState(state: ReefNetworkState) {
        networkState = state
    }

    fun setWifiState(state: ReefWifiState) {
        wifiState = state
    }
}
