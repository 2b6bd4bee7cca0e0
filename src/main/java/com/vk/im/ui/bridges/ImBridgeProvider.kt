package com.vk.im.ui.bridges

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.users.UsersGetUsersAndGroups
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** The messenger's screens as other parts open them. */
class ImBridgeProvider private constructor() {
    class Chats {
        /** Opens the chat with the peer. */
        fun openDialog(context: Context, peerId: Int, entryPoint: String) {
            Navigator(ChatFragment::class.java).apply {
                args.putInt(ChatFragment.KEY_PEER, peerId)
                args.putString(ChatFragment.KEY_ENTRY_POINT, entryPoint)
            }.go(context)
        }
    }

    /** A chat in its plainest form: whom it is with. */
    class ChatFragment : FragmentImpl() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val title = TextView(inflater.context)
            val peerId = requireArguments().getInt(KEY_PEER)
            title.text = peerId.toString()
            UsersGetUsersAndGroups(listOf(peerId), emptyArray()).toUiObservable()
                .subscribe({ users -> users.firstOrNull()?.let { title.text = it.fullName } }, { com.vk.log.L.warn(it) })
            return title
        }

        companion object {
            const val KEY_PEER = "peer_id"
            const val KEY_ENTRY_POINT = "entry_point"
        }
    }

    fun chats() = Chats()

    companion object {
        private val instance = ImBridgeProvider()

        @JvmStatic
        fun get() = instance
    }
}
