/*
 * Lists the game requests passed in its arguments as text rows, each naming the sender and the
 * game; nothing is loaded from the network.
 */
package com.dalsaza.lite.general.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.dto.games.GameRequest

/** All the game requests it is given. */
class GamesRequestFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing "requests" list gives an empty screen rather than a failure.
        val requests = requireArguments().getParcelableArrayList<GameRequest>("requests").orEmpty()
        activity?.setTitle(R.string.games_requests)
        return ListView(inflater.context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, requests.map { getString(R.string.games_request_from, it.fromName, it.appTitle) })
        }
    }

    companion object {
        @JvmStatic
        fun createArgs(requests: ArrayList<GameRequest>, refer: String) = Bundle().apply {
            // onCreateView reads this list back under the same key.
            putParcelableArrayList("requests", requests)
            putString("refer", refer)
        }
    }
}
