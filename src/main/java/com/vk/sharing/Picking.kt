/*
 * Opens a community picker that returns a result. startForResult shows GroupPickerFragment, which
 * lists the current account's communities under a title row. Tapping one returns its id and name
 * under the EXTRA_ keys with RESULT_OK, then closes the picker.
 */
package com.vk.sharing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.groups.GroupsGet
import com.vk.core.fragments.BaseRxFragment
import com.vk.core.util.Screen
import com.vk.navigation.Navigator

/** Picks one of the user's communities; the result carries "group_id" and "group_name". */
class Picking {
    fun startForResult(fragment: Fragment, requestCode: Int) =
        Navigator(GroupPickerFragment::class.java).startForResult(fragment, requestCode)

    companion object {
        const val EXTRA_GROUP_ID = "group_id"
        const val EXTRA_GROUP_NAME = "group_name"
    }
}

class GroupPickerFragment : BaseRxFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }

    /**
     * The title is added before the request starts, so it stays the top row above the communities
     * that arrive later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as LinearLayout
        list.addView(TextView(requireContext()).apply {
            setText(R.string.reply_as_community)
            setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(8))
        })
        // The subscription goes to the base fragment's trackDisposable. If the request fails,
        // nothing is added and only the title remains.
        trackDisposable(GroupsGet(VKAccountManager.getCurrent().uid, 0, 100).toObservable().subscribe({ groups ->
            for (group in groups) list.addView(TextView(requireContext()).apply {
                text = group.name
                setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                // Each row's listener captures its own group, so a tap returns that row's id and
                // name.
                setOnClickListener {
                    setResult(Activity.RESULT_OK, Intent().putExtra(Picking.EXTRA_GROUP_ID, group.id).putExtra(Picking.EXTRA_GROUP_NAME, group.name))
                    finish()
                }
            })
        }, {}))
    }
}
