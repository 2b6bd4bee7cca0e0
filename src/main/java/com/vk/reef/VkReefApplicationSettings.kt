/*
 * Supplies the Reef layer with device state, device id, a fixed app version and app id, and a
 * build type derived from the build flags.
 */
package com.vk.reef

import base.util.app.build.BuildInfo

import com.vk.core.util.DeviceIdProvider
import com.vk.core.util.DeviceState
import com.vk.reef.dto.ReefBuildType
import com.vk.reef.utils.ReefApplicationSettings

internal class VkReefApplicationSettings() : ReefApplicationSettings {
    override fun getDeviceState(): Int {
        return DeviceState.getState()
    }

    override fun getAppVersion(): String {
        return "7.26"
    }

    override fun getDeviceId(): String {
        return DeviceIdProvider.getDeviceId()
    }

    override fun getAppId(): String {
        return 12338.toString()
    }

    /**
     * The checks run in order, so a build flagged both beta and release reports BETA; development
     * builds also map to DEBUG, and a build with no flag set reports UNKNOWN.
     */
    override fun getBuildType(): ReefBuildType {
        return if (BuildInfo.isBeta()) {
            ReefBuildType.BETA
        } else if (BuildInfo.isRelease()) {
            ReefBuildType.RELEASE
        } else if (BuildInfo.isDebug()) {
            ReefBuildType.DEBUG
        } else if (BuildInfo.isDevelopment()) {
            ReefBuildType.DEBUG
        } else {
            ReefBuildType.UNKNOWN
        }
    }
}
