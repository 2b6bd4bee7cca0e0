/*
 * Checks the active network through ConnectivityManager. Without a connected active network
 * nothing is sent, and a metered network also holds back bulk sends.
 */
package com.vk.stat

import android.content.Context
import android.net.ConnectivityManager

/** Realtime events go out on any connection; batches wait for an unmetered one (Wi-Fi). */
class StatSendPolicy(context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    fun canSendRealtime() = connectivity.activeNetworkInfo?.isConnected == true

    fun canSendBulk() = canSendRealtime() && !connectivity.isActiveNetworkMetered
}
