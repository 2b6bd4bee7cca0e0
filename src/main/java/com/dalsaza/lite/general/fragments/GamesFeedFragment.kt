/*
 * Shows the games news feed as plain text rows in a ListView. It is loaded once per view from
 * AppsGetGamesPage, using the refer string that createArgs put into the arguments.
 */
package com.dalsaza.lite.general.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dalsaza.lite.R
import com.vk.api.apps.AppsGetGamesPage
import com.vk.core.fragments.BaseFragment
import io.reactivex.disposables.Disposable

/** The games news, all of it. */
class GamesFeedFragment : BaseFragment() {
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        // The "refer" argument is required, so a fragment built without createArgs fails here;
        // errors are ignored and leave the list empty.
        request = AppsGetGamesPage(requireArguments().getString("refer")!!).toObservable().subscribe({
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, it.feed)
        }, {})
        activity?.setTitle(R.string.games_latest_news)
        return list
    }

    override fun onDestroyView() {
        // Disposing keeps a late reply from setting an adapter on a list that has been thrown
        // away.
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun createArgs(refer: String) = Bundle().apply { putString("refer", refer) }
    }
}
