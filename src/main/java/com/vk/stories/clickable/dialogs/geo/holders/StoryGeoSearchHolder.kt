/*
 * Drives the search row above the place list. Submitted searches, taps on the search query, voice
 * requests and debounced typing all go to one SearchListener. bind does nothing, because the row
 * keeps no per-item state, and setSearchQuery lets callers put text into the field.
 */
package com.vk.stories.clickable.dialogs.geo.holders

import android.view.View
import com.dalsaza.lite.R
import com.vk.common.list.BaseItemHolder
import com.vk.core.utils.VoiceUtils
import com.vk.core.view.search.RoundedSearchView
import com.vk.stories.clickable.models.geo.StoryGeoSearchItem
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class StoryGeoSearchHolder(v: View, private val listener: SearchListener) :
    BaseItemHolder<StoryGeoSearchItem>(v) {

    interface SearchListener {
        fun onSearchQuery(query: String)
        fun onVoiceClick()
        fun onSearchClick()
    }


    private val searchView: RoundedSearchView = itemView.findViewById(R.id.geo_search_view)
    private var disposable: Disposable? = null

    override fun bind(item: StoryGeoSearchItem) {
    }

    init {
        searchView.setVoiceIsAvailable(true)
        searchView.setEditMode(if (VoiceUtils.isVoiceSearchAvailable()) this::startVoiceRecognition else null)
        searchView.prepareInput()
        searchView.setOnActionSearchListener { listener.onSearchQuery(it) }
        searchView.setOnActionSearchQueryClick { listener.onSearchClick() }

        // Typed queries are forwarded to the listener only while the view is attached
        v.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // A new subscription is made on each attach and disposed on detach, so a detached
                // row sends no typed queries. Text is passed on only after 200 ms with no further
                // change, lowercased and trimmed: quickly typing "  Cafe " yields one call with
                // "cafe". Errors are ignored, which ends that subscription until the next attach.
                disposable = searchView.queryChanges()
                    .debounce(200L, TimeUnit.MILLISECONDS)
                    .map { it.toLowerCase().trim() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({ listener.onSearchQuery(it) }, { })
            }

            override fun onViewDetachedFromWindow(view: View) {
                disposable?.dispose()
            }

        })
    }

    /**
     * Handed to setEditMode as the voice callback only when voice search is available.
     */
    private fun startVoiceRecognition() {
        listener.onVoiceClick()
    }

    fun setSearchQuery(query: String) {
        searchView.setQuery(query)
    }
}
