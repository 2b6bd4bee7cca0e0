/*
 * Shows the first page of a games catalog as title rows. Builder stores the catalog's filter and
 * source and a title resource. onCreateView rebuilds the CatalogInfo from them and runs one
 * AppsGetCatalog request, which is disposed with the view.
 */
package com.dalsaza.lite.general.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.vk.api.apps.AppsGetCatalog
import com.vk.api.apps.CatalogLoader
import com.vk.core.fragments.BaseFragment
import com.vk.dto.common.data.CatalogInfo
import com.vk.navigation.Navigator
import io.reactivex.disposables.Disposable

/** The games of a catalog, by title. */
class RecommendedGamesListFragment : BaseFragment() {
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // The same "title" resource id serves as the screen title and as part of the CatalogInfo.
        activity?.setTitle(args.getInt("title"))
        val list = ListView(inflater.context)
        // "filter" and "source" are required, so setCatalog must be called on the Builder; without
        // setTitle the id reads as 0.
        val info = CatalogInfo(args.getInt("title"), CatalogInfo.FilterType.valueOf(args.getString("filter")!!), args.getString("source")!!)
        // Only offset 0 with one CatalogLoader.PAGE is loaded; errors are ignored and leave the
        // list empty.
        request = AppsGetCatalog(info, 0, CatalogLoader.PAGE).toObservable().subscribe({ apps ->
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, apps.map { it.title })
        }, {})
        return list
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    class Builder : Navigator(RecommendedGamesListFragment::class.java) {
        fun setCatalog(info: CatalogInfo) = apply {
            args.putString("filter", info.filterType.name)
            args.putString("source", info.source)
        }

        fun setTitle(titleRes: Int) = apply { args.putInt("title", titleRes) }

        fun setRefer(refer: String) = apply { args.putString("refer", refer) }

        /**
         * Opens the screen with the arguments collected so far.
         */
        fun open(activity: Activity) = go(activity)
    }
}
