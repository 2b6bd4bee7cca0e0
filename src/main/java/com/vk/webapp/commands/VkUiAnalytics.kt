/*
 * Writes permission prompts and the user's answers to the debug log, tagged with the app id.
 */
package com.vk.webapp.commands

import com.vk.log.L

/** Logs what a web app asked the user for and how they answered. */
class VkUiAnalytics(private val appId: Int) {
    fun logPermissionEvent(permission: String, action: String) = L.debug("VkUiAnalytics", "app $appId: $permission $action")
}
