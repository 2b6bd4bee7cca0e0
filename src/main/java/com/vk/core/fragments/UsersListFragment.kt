/*
 * Shows a loading row, then subscribes to loadUsers once the view exists. A result replaces that
 * row with one row per user name, or with an empty-list row. An error leaves the row in place with
 * the network error text.
 */
package com.vk.core.fragments

import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.vk.dto.user.UserProfile
import com.vk.profile.ui.BaseProfileFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** A plain list of users (names); a tap opens the user's profile. */
abstract class UsersListFragment : SimpleScreenFragment() {
    private var disposable: Disposable? = null

    abstract fun loadUsers(): Observable<out List<UserProfile>>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loading = addRow(getString(R.string.profile_loading))
        disposable = loadUsers().subscribe({ users ->
            content.removeView(loading)
            if (users.isEmpty()) addRow(getString(R.string.list_empty))
            users.forEach { user -> addRow(user.fullName) { BaseProfileFragment.Builder(user.uid).go(requireActivity()) } }
        }, {
            loading.setText(R.string.vk_common_network_error)
        })
    }

    override fun onDestroyView() {
        // Disposing along with the view stops a late result from adding rows to a discarded
        // column.
        disposable?.dispose()
        super.onDestroyView()
    }
}
