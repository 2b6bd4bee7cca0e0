/*
 * Offers one shared offline status, reachable from Java as a field.
 */
package com.vk.dto.user

/** A status the user shows to others. */
class VisibleStatus(online: Boolean) : OnlineInfo(online) {
    companion object {
        @JvmField
        val OFFLINE = VisibleStatus(false)
    }
}
