/*
 * Enums and cell data of the network telemetry. A cell's dbm is null when no strength was read for
 * it.
 */
package com.vk.reef.dto.network

enum class ReefNetworkType { UNKNOWN, NONE, WIFI, ETHERNET, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G }

enum class ReefMobileNetworkDataState { DATA_UNKNOWN, DATA_DISCONNECTED, DATA_CONNECTING, DATA_CONNECTED, DATA_SUSPENDED }

/** A cell the phone sees; near when it is the one the phone is registered in. */
data class ReefCellInfo(val type: String, private val registered: Boolean, val dbm: Int?) {
    fun isNear() = registered
}
