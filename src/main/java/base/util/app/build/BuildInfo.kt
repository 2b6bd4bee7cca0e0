package base.util.app.build

import android.content.pm.ApplicationInfo
import com.vk.core.util.AppContextHolder

/** What kind of build runs: debuggable (debug, "dev" versions: development), "beta" versions, else release. */
object BuildInfo {
    private val debuggable get() = AppContextHolder.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    private val versionName: String
        get() = AppContextHolder.context.run { packageManager.getPackageInfo(packageName, 0).versionName } ?: ""

    @JvmStatic
    fun isBeta() = "beta" in versionName

    @JvmStatic
    fun isRelease() = !debuggable && !isBeta()

    @JvmStatic
    fun isDebug() = debuggable

    @JvmStatic
    fun isDevelopment() = debuggable && "dev" in versionName
}
