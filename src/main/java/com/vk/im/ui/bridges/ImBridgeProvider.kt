/*
 * A single shared provider hands out a new Chats on each call, and Chats opens a chat through the
 * context's openChat.
 */
package com.vk.im.ui.bridges

import android.content.Context
import com.vk.common.links.openChat

/** The messenger's screens as other parts open them. */
class ImBridgeProvider private constructor() {
    class Chats {
        /** Opens the chat with the peer. */
        fun openDialog(context: Context, peerId: Int, entryPoint: String) {
            context.openChat(peerId, false, 0)
        }
    }

    fun chats() = Chats()

    companion object {
        private val instance = ImBridgeProvider()

        @JvmStatic
        fun get() = instance
    }
}
