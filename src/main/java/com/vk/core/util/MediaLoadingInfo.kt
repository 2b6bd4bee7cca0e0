package com.vk.core.util

import android.content.Context
import android.net.ConnectivityManager

object MediaLoadingInfo {
    /** Videos play by themselves on a connected network that is not metered. */
    @JvmStatic
    fun canAutoPlay(): Boolean {
        val manager = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true && !manager.isActiveNetworkMetered
    }
}
