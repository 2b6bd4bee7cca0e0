/*
 * Maps each page call type to a command that is built on first use and kept, so later calls of the
 * same type reach the same instance with its state.
 */
package com.vk.webapp.commands

import android.content.Intent
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.AndroidBridge
import com.vk.webapp.internal.data.JsApiMethodType

/** Runs a page's call by its command, one command per call type, and hands results to them. */
class VkUiCommands(private val fragment: VkUiFragment, private val bridge: AndroidBridge) {
    private val commands = LinkedHashMap<JsApiMethodType, VkUiBaseCommand>()

    private fun create(type: JsApiMethodType): VkUiBaseCommand? = when (type) {
        JsApiMethodType.GET_EMAIL -> VkUiGetEmailCommand()
        JsApiMethodType.GET_GEODATA -> VkUiGetGeoCommand()
        JsApiMethodType.FRIENDS_SEARCH -> VkUiFriendsSearchCommand()
        else -> null
    }

    fun handle(type: JsApiMethodType, data: String?) {
        // Types with no command here, such as OPEN_CONTACTS, are dropped without any reply to the
        // page.
        val command = commands[type] ?: create(type)?.also {
            it.attach(fragment, bridge)
            commands[type] = it
        } ?: return
        command.handleRequest(data)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every command used so far sees every result, in first-use order, so each must check
        // requestCode itself.
        for (command in commands.values) command.onActivityResult(requestCode, resultCode, data)
    }
}
