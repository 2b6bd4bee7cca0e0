/*
 * The no-op default lets implementers override this only when they react to configuration changes.
 */
package com.vk.catalog2.core.holders.common

import android.content.res.Configuration

interface OnConfigurationChangeListener {
    fun onConfigurationChanged(newConfig: Configuration) {}
}
