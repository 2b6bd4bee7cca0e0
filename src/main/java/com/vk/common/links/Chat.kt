/*
 * openChat builds the chat screen's arguments and navigates there from the given context; the
 * fragment reads the user id back under KEY_UID. The fragment shows a centered text that it fills,
 * after a user lookup, with the chat_with string and the user's full name.
 */
package com.vk.common.links

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.users.UsersGetUsersAndGroups
import com.vk.core.fragments.BaseRxFragment
import com.vk.navigation.Navigator

/** Opens the chat with a user. */
fun Context.openChat(uid: Int, fromSearch: Boolean, unread: Int) {
    Navigator(ChatFragment::class.java).apply {
        args.putInt(ChatFragment.KEY_UID, uid)
        args.putBoolean("from_search", fromSearch)
    }.go(this)
}

/** The chat screen in its plainest form: whom it is with. */
class ChatFragment : BaseRxFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { gravity = Gravity.CENTER }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        trackDisposable(UsersGetUsersAndGroups(listOf(requireArguments().getInt(KEY_UID)), "nom").toObservable().subscribe({ users ->
            users.firstOrNull()?.let { (view as TextView).text = getString(R.string.chat_with, it.fullName) }
        }, {}))
    }

    companion object {
        const val KEY_UID = "uid"
    }
}
