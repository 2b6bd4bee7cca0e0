/*
 * A sync request only writes a debug log line; nothing is read or changed.
 */
package com.vk.contacts

import android.util.Log

/** Syncing friends into the device's contacts; this app keeps no synced contacts account. */
object ContactsSyncUtils {
    @JvmStatic
    fun requestSync() {
        Log.d("ContactsSync", "no contacts account to sync")
    }
}
