/*
 * Runs a people search each time the query text changes and shows the results after two fixed
 * rows: the filters panel and a header. The fragment holds the query and one PeopleSearchParams
 * object, and the panel works on that same object. The panel's listener and every text change call
 * reload(), which cancels the previous request and swaps only the result rows. The header's action
 * puts fresh default params into both the fragment and the panel.
 */
package com.vk.search.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.api.users.UsersSearch
import com.vk.core.fragments.BaseFragment
import com.vk.dto.discover.items.SearchProfileItem
import com.vk.search.holder.SearchHolder
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import com.vk.navigation.Navigator
import com.vk.pullfromtopofrecycler.PullFromTopOfRecyclerController
import com.vk.pullfromtopofrecycler.PullFromTopViewHolder
import com.vk.search.PeopleSearchParams
import com.vk.search.adapter.BaseSearchAdapter
import com.vk.search.holder.SearchAllListHeaderHolder
import com.vk.search.view.PeopleSearchParamsView

/**
 * People search: a query field and the result list, whose top row (the filters panel) stays hidden
 * until the list is pulled down at its top.
 */
class PeopleSearchFragment : BaseFragment() {
    var params = PeopleSearchParams()
        private set
    var query = ""
        private set
    private lateinit var adapter: Adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.search_people_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.search_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // adapter is lateinit, so it must be set before the text watcher and the first reload()
        // touch it.
        adapter = Adapter()
        list.adapter = adapter
        PullFromTopOfRecyclerController().attachToRecyclerView(list)
        view.findViewById<EditText>(R.id.search_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                query = s.toString()
                reload()
            }
        })
        // Loads results for the empty query right away, before anything is typed.
        reload()
    }

    /**
     * Starts as an already disposed handle, so the first reload() can dispose it without a null
     * check.
     */
    private var search: Disposable = Disposables.disposed()

    /** Searches people by the query and filters; the results replace the rows under the header. */
    private fun reload() {
        // Cancelling the previous request keeps an older, slower answer from overwriting the rows
        // of a newer query.
        search.dispose()
        // Rows 0 and 1 are ENTRY and HEADER, so clearing from index 2 drops only the old profiles:
        // 2 fixed rows plus 30 profiles shrink to 2 before the new users are appended.
        search = UsersSearch(query, params, 0, 50).toObservable().subscribe({ users ->
            adapter.items.subList(2, adapter.items.size).clear()
            users.mapTo(adapter.items) { SearchProfileItem(it, TRACK_CODE, query) }
            adapter.notifyDataSetChanged()
        }, {})
    }

    override fun onDestroyView() {
        search.dispose()
        super.onDestroyView()
    }

    private inner class Adapter : BaseSearchAdapter() {
        /**
         * The panel gets the very object the fragment holds, so its edits are what reload() sends.
         */
        val paramsView = PeopleSearchParamsView(params, requireActivity()).also {
            it.listener = { reload() }
        }

        init {
            items.add(ENTRY)
            items.add(HEADER)
        }

        override fun getItemViewType(position: Int) = when (items[position]) {
            ENTRY -> TYPE_ENTRY
            HEADER -> TYPE_HEADER
            else -> TYPE_PROFILE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            // A new panel view is built inside the pull entry layout each time an entry holder is
            // created.
            TYPE_ENTRY -> PullFromTopViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.search_pull_entry, parent, false).also {
                    (it as ViewGroup).addView(paramsView.createView(it))
                })
            TYPE_PROFILE -> SearchHolder(this, parent)
            else -> SearchAllListHeaderHolder(parent) {
                // Replacing the fragment's object and rebinding the panel in one step keeps both
                // on the same params instance.
                params = PeopleSearchParams()
                paramsView.bindParams(params)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The entry row needs no binding here, because its panel was filled when it was
            // created.
            if (holder is SearchAllListHeaderHolder) holder.setTitle(getString(R.string.search_people_header))
            if (holder is SearchHolder) holder.setProfileItem(items[position] as SearchProfileItem)
        }
    }

    class PeopleSearchNavigator : Navigator(PeopleSearchFragment::class.java)

    private companion object {
        const val TRACK_CODE = "search_people"
        const val TYPE_ENTRY = 0
        const val TYPE_HEADER = 1
        const val TYPE_PROFILE = 2
        /**
         * Markers for the two fixed rows. An Any() equals only itself, so getItemViewType treats
         * every other item as a profile.
         */
        val ENTRY = Any()
        val HEADER = Any()
    }
}
