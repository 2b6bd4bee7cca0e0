/*
 * Collects connectivity, telephony and cell data into a network state for each snapshot, and asks
 * the request controller to send a request whenever connectivity, cells or the data connection
 * change. Call subscribe once with a context to start the callbacks; fillSnapshot then reads the
 * system managers directly, the cell lists held by the observer, and the last signal strength the
 * telephony callback stored. The state field is replaced by a fresh copy on every fill, and the
 * snapshot receives a further copy of it.
 */
package com.vk.reef.trackers

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

import com.vk.reef.ReefStateSource
import com.vk.reef.SendRequestController
import com.vk.reef.dto.ReefRequestReason
import com.vk.reef.dto.ReefSnapshot
import com.vk.reef.dto.ReefNetworkState
import com.vk.reef.dto.network.ReefCellInfo
import com.vk.reef.dto.network.ReefMobileNetworkDataState
import com.vk.reef.dto.network.ReefNetworkType
import com.vk.reef.observers.ReefNetworkCellInfoObserver
import com.vk.reef.utils.ReefLogger
import com.vk.reef.utils.ReefNetworkReceiver
import com.vk.reef.utils.ReefNetworkUtil
import com.vk.reef.utils.ReefPermissionsUtil

@SuppressLint("MissingPermission", "ObsoleteSdkInt")
internal class ReefNetworkInfoTracker(
    private val requestController: SendRequestController,
    private val connectivityManager: ConnectivityManager?,
    private val telephonyManager: TelephonyManager?,
    private val cellInfoObserver: ReefNetworkCellInfoObserver,
    private val networkUtil: ReefNetworkUtil,
    private val permissionsUtil: ReefPermissionsUtil,
    private val logger: ReefLogger
) : PhoneStateListener(),
    ReefStateSource {
    /**
     * Starting state before the first fill: unknown network type, empty lists and null operators.
     */
    private var state = ReefNetworkState(
        ReefNetworkType.UNKNOWN,
        null,
        null,
        null,
        defaultOperator,
        defaultOperator,
        false,
        ReefMobileNetworkDataState.DATA_UNKNOWN,
        emptyList(),
        null,
        null,
        emptyList(),
        emptyList(),
        emptyList(),
        null
    )

    /**
     * Written by the telephony callback and read in fillSnapshot, which may run on another thread,
     * so the write must be visible there.
     */
    @Volatile
    private var signalStrength: SignalStrength? = null

    /**
     * Registers a receiver that is never unregistered here, so calling this twice would double the
     * reachability requests.
     */
    fun subscribe(context: Context) {
        context.registerReceiver(
            ReefNetworkReceiver(this::onMobileConnectivityStateChanged),
            ReefNetworkReceiver.createIntentFilter()
        )
        telephonyManager?.apply {
            try {
                // Without cell-info permissions only data-connection changes are watched, so cell,
                // location and signal-strength callbacks never fire and signalStrength stays null.
                if (permissionsUtil.hasCellInfoPermissions()) {
                    listen(
                        this@ReefNetworkInfoTracker,
                        LISTEN_CELL_LOCATION
                            or LISTEN_CELL_INFO
                            or LISTEN_DATA_CONNECTION_STATE
                            or LISTEN_SIGNAL_STRENGTHS
                    )
                } else {
                    listen(this@ReefNetworkInfoTracker, LISTEN_DATA_CONNECTION_STATE)
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    override fun fillSnapshot(snapshot: ReefSnapshot) {
        val activeNetworkType: Int
        val activeNetworkSubtype: Int
        val networkInfo = connectivityManager?.activeNetworkInfo
        // With no active network, or no connectivity manager, both the type and the subtype are
        // reported as -1.
        activeNetworkType = networkInfo?.type ?: -1
        activeNetworkSubtype = networkInfo?.subtype ?: -1
        val nearCellInfo = ArrayList<ReefCellInfo>()
        val farCellInfo = ArrayList<ReefCellInfo>()
        // Splits the observer's cells by isNear; for example three cells of which one is near give
        // a near list of one and a far list of two.
        cellInfoObserver.getCellInfoList()
            .forEach {
                when (it.isNear()) {
                    true -> nearCellInfo
                    false -> farCellInfo
                }.add(it)
            }

        // Each field is read fresh here; missing telephony falls back to -1, the default operator
        // or false roaming.
        state = state.copy(
            networkType = networkUtil.getNetworkType(activeNetworkType, activeNetworkSubtype),
            activeNetworkType = activeNetworkType,
            dataNetworkType = telephonyManager?.networkType ?: -1,
            activeNetworkSubtype = activeNetworkSubtype,
            simOperator = telephonyManager?.simOperator ?: defaultOperator,
            networkOperator = telephonyManager?.networkOperator ?: defaultOperator,
            isNetworkRoaming = telephonyManager?.isNetworkRoaming ?: false,
            dataState = networkUtil.getDataState(telephonyManager?.dataState),
            interfaceList = networkUtil.getInterfaces(),
            defaultEth = networkUtil.getDefaultEth(),
            networkName = networkUtil.getNetworkName(),
            nearCellInfo = nearCellInfo,
            farCellInfo = farCellInfo,
            ipAddresses = networkUtil.getIpAddresses(telephonyManager),
            signalStrength = signalStrength?.let { networkUtil.getSignalStrengthInfo(it) }
        )
        // The snapshot gets its own copy, separate from the instance held in the state field.
        snapshot.setNetworkState(state.copy())
    }

    fun onMobileConnectivityStateChanged(
        isMobileDataConnected: Boolean
    ) {
        logger.log("ReefNetworkInfoTracker.onMobileConnectivityStateUpdate(isConnected=$isMobileDataConnected)")
        // Only connectivity changes from the broadcast receiver use the reachability reason; the
        // telephony callbacks below use the network-changed reason.
        requestController.sendRequest(this, ReefRequestReason.REACHABILITY_CHANGED)
    }

    override fun onCellInfoChanged(cellInfo: List<CellInfo>?) {
        logger.log("ReefNetworkInfoTracker.onCellInfoChanged()")
        // The observer is updated before the request, so a snapshot filled afterwards splits the
        // new cell list.
        cellInfoObserver.update(cellInfo)
        requestController.sendRequest(this, ReefRequestReason.NETWORK_CHANGED)
    }

    override fun onCellLocationChanged(location: CellLocation?) {
        logger.log("ReefNetworkInfoTracker.onCellLocationChanged()")
        requestController.sendRequest(this, ReefRequestReason.NETWORK_CHANGED)
    }

    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        logger.log("ReefNetworkInfoTracker.onDataConnectionStateChanged()")
        requestController.sendRequest(this, ReefRequestReason.NETWORK_CHANGED)
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        // Only stored for the next fill; a change in signal strength triggers no request.
        this.signalStrength = signalStrength
    }

    companion object {
        /**
         * Null, so operator fields stay null when telephony is unavailable.
         */
        private val defaultOperator: String? = null
    }
}
