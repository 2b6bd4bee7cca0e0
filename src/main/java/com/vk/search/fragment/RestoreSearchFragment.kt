/*
 * Builds a bare ListView in code and starts the login search in onCreateView. Results fill two
 * lists in the same order: the profiles, and the full names the adapter shows. A tapped position
 * therefore indexes both lists.
 */
package com.vk.search.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.vk.api.users.UsersSearchByLogin
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.ToastUtils
import com.vk.dto.user.UserProfile
import com.vk.navigation.Navigator

/** Lists the users found by a login; the one tapped goes back as "user_profile". */
class RestoreSearchFragment : FragmentImpl() {
    class RestoreSearchNavigator(login: String) : Navigator(RestoreSearchFragment::class.java) {
        init {
            args.putString(KEY_LOGIN, login)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        // users mirrors the adapter's rows, so users[position] is the profile of the tapped name.
        val users = ArrayList<UserProfile>()
        val adapter = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("user_profile", users[position]))
            finish()
        }
        // A missing login argument becomes an empty string instead of a crash. A failed search
        // shows the error's message, or an empty toast if the error has none.
        UsersSearchByLogin(requireArguments().getString(KEY_LOGIN).orEmpty()).toUiObservable().subscribe({
            users.addAll(it)
            adapter.addAll(it.map { user -> user.fullName })
        }, { ToastUtils.showMessage(it.message.orEmpty()) })
        return list
    }

    companion object {
        private const val KEY_LOGIN = "login"
    }
}
