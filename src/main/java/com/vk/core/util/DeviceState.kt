package com.vk.core.util

import android.content.Context
import android.os.PowerManager

/** The device's state as flags: SCREEN_ON while interactive, POWER_SAVE in power saving mode. */
object DeviceState {
    const val SCREEN_ON = 1
    const val POWER_SAVE = 2

    @JvmStatic
    fun getState(): Int {
        val power = AppContextHolder.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return (if (power.isInteractive) SCREEN_ON else 0) or (if (power.isPowerSaveMode) POWER_SAVE else 0)
    }
}
