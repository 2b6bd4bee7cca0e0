/*
 * Adds one row per chat from the IM engine's getChats stream, which is subscribed in onViewCreated
 * and disposed in onDestroyView.
 */
package com.dalsaza.lite.fragments.messages

import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.dalsaza.lite.fragments.messages.chat_settings.ChatSettingsFragment
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.im.engine.ImEngineProvider
import com.vk.navigation.Navigator
import io.reactivex.disposables.Disposable

/** The account's group chats; a tap opens the chat's settings. */
class ChatsFragment : SimpleScreenFragment() {
    private var disposable: Disposable? = null

    override fun screenTitle(): CharSequence = getString(R.string.chats)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty result shows a single "empty" row, and a failure shows a single network error
        // row instead.
        disposable = ImEngineProvider.get().getChats().subscribe({ chats ->
            if (chats.isEmpty()) addRow(getString(R.string.list_empty))
            // A tap hands the whole dialog to the settings navigator, which opens from the
            // fragment's activity.
            chats.forEach { dialog -> addRow(dialog.info().title) { ChatSettingsFragment.ChatSettingsNavigator(dialog).go(requireActivity()) } }
        }, { addRow(getString(R.string.vk_common_network_error)) })
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    class ChatsNavigator : Navigator(ChatsFragment::class.java)
}
