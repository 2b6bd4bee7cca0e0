/*
 * Turns the platform's cell list into telemetry cells, and forwards the player's playing changes
 * to its tracker.
 */
package com.vk.reef.observers

import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import com.vk.reef.dto.network.ReefCellInfo
import com.vk.reef.trackers.ReefPlayerTracker

/** The cells the phone saw last. */
class ReefNetworkCellInfoObserver {
    /**
     * Volatile and replaced as a whole on each update, so readers see either the old list or the
     * new one.
     */
    @Volatile
    private var cells: List<ReefCellInfo> = emptyList()

    fun getCellInfoList() = cells

    fun update(cellInfo: List<CellInfo>?) {
        // Null input gives an empty list. LTE, WCDMA and GSM cells read their own signal strength.
        // Other kinds read it through CellInfo only from API 29, where that accessor exists, and
        // get null on earlier versions.
        cells = cellInfo.orEmpty().map { info ->
            val (type, dbm) = when (info) {
                is CellInfoLte -> "lte" to info.cellSignalStrength.dbm
                is CellInfoWcdma -> "wcdma" to info.cellSignalStrength.dbm
                is CellInfoGsm -> "gsm" to info.cellSignalStrength.dbm
                else -> "other" to if (Build.VERSION.SDK_INT >= 29) info.cellSignalStrength.dbm else null
            }
            ReefCellInfo(type, info.isRegistered, dbm)
        }
    }
}

/** Passes the video player's playing state on to the player tracker. */
class ReefExoAdapter(private val tracker: ReefPlayerTracker) {
    fun onIsPlayingChanged(isPlaying: Boolean) = tracker.onPlayingChanged(isPlaying)
}
