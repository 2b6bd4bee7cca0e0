package com.dalsaza.lite

import android.content.Context
import android.net.ConnectivityManager
import com.vk.core.util.AppContextHolder

object NetworkStateReceiver {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
