/*
 * Nothing is cached, so each call reads preferences again. Example: FEATURE_MEMORIES_ENABLED reads
 * "feature_feature_memories_enabled" and defaults to false.
 */
package com.vk.toggle

import android.content.Context
import com.vk.core.util.AppContextHolder

/** Feature switches: the setting "feature_<name>" of the "toggles" preferences, else the default. */
object FeatureManager {
    @JvmStatic
    fun isEnabled(type: Features.Type) = AppContextHolder.context.getSharedPreferences("toggles", Context.MODE_PRIVATE)
        .getBoolean("feature_" + type.name.lowercase(), type.defaultOn)
}
