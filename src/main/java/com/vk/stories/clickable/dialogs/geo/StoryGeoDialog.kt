/*
 * A StoryBaseDialog whose content is a list: a search row first, then the places that PlacesSearch
 * finds for the current query. The inner Presenter owns the one running search, disposing it
 * before each new query and on stop, and onStart runs an empty query. Both holder types report to
 * the presenter, and picking a place passes it to onPlace before the dialog closes.
 */
package com.vk.stories.clickable.dialogs.geo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.api.places.PlacesSearch
import com.vk.common.list.BaseItemHolder
import com.vk.dto.geo.GeoLocation
import com.vk.stories.clickable.dialogs.base.StoryBaseDialog
import com.vk.stories.clickable.dialogs.base.StoryBaseDialogContract
import com.vk.stories.clickable.dialogs.geo.holders.StoryGeoPlaceHolder
import com.vk.stories.clickable.dialogs.geo.holders.StoryGeoSearchHolder
import com.vk.stories.clickable.models.geo.StoryGeoItem
import com.vk.stories.clickable.models.geo.StoryGeoPlaceItem
import com.vk.stories.clickable.models.geo.StoryGeoSearchItem
import io.reactivex.disposables.Disposable

/** Picks a place for a geo sticker: a search field over the places the server finds. */
class StoryGeoDialog(view: View, private val onPlace: (GeoLocation) -> Unit) : StoryBaseDialog<StoryGeoDialog.Presenter>(view) {
    /**
     * Assigned in setupContent together with presenter.
     */
    private lateinit var adapter: Adapter
    // Set by setupContent while the base dialog is built, so without an initializer of its own.
    private lateinit var presenter: Presenter

    /**
     * Before setupContent has run there is no presenter, so null is returned instead of throwing.
     */
    override fun getPresenter(): Presenter? = if (::presenter.isInitialized) presenter else null

    override fun setupContent(container: ViewGroup) {
        adapter = Adapter()
        presenter = Presenter()
        container.findViewById<RecyclerView>(R.id.geo_list).apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply, adapter alone would name the RecyclerView's own property, so the
            // dialog's adapter is named explicitly.
            adapter = this@StoryGeoDialog.adapter
        }
    }

    /** Searches as the query changes; picking a place hands it on and closes. */
    inner class Presenter : StoryBaseDialogContract, StoryGeoSearchHolder.SearchListener, StoryGeoPlaceHolder.PlaceSelectListener {
        private var search: Disposable? = null

        override fun onStart() = onSearchQuery("")

        override fun onStop() {
            search?.dispose()
        }

        override fun onDone() = close()

        override fun onSearchQuery(query: String) {
            // Disposing the previous search keeps a slower, older response from overwriting a
            // later query's results.
            search?.dispose()
            search = PlacesSearch(query, 50).toObservable().subscribe({ places ->
                adapter.items = listOf<StoryGeoItem>(StoryGeoSearchItem) + places.map { StoryGeoPlaceItem(it, it.address) }
            }, { })
        }

        override fun onVoiceClick() {}

        override fun onSearchClick() {}

        override fun onPlaceSelected(location: GeoLocation) {
            onPlace(location)
            close()
        }
    }

    private inner class Adapter : RecyclerView.Adapter<BaseItemHolder<*>>() {
        /**
         * Until the first results arrive, the list holds only the search row.
         */
        var items: List<StoryGeoItem> = listOf(StoryGeoSearchItem)
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        /**
         * Type 0 is the search row and 1 a place; onCreateViewHolder relies on this pairing.
         */
        override fun getItemViewType(position: Int) = if (items[position] is StoryGeoSearchItem) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemHolder<*> {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 0) StoryGeoSearchHolder(inflater.inflate(R.layout.story_geo_search_item, parent, false), presenter)
            else StoryGeoPlaceHolder(inflater.inflate(R.layout.story_geo_place_item, parent, false), presenter)
        }

        /**
         * The cast holds because getItemViewType gives each holder the item kind it was created
         * for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: BaseItemHolder<*>, position: Int) =
            (holder as BaseItemHolder<StoryGeoItem>).bindItem(items[position])
    }
}
