/*
 * Shows a location picker list that starts with a header for the current location and continues
 * with nearby places, search results or a status row. AppLocationVc builds the RecyclerView in
 * createView, and every later update rebuilds the adapter's whole item list through setItems.
 * Those updates find the header's extent with headerEnd, then keep it or replace it and rewrite
 * what follows. Row events reach the adapter's AdapterCallback and are forwarded to the registered
 * ImLocationVc.Callback. Picking an ordinary place first scrolls the list to the top and reports
 * the selection later as an idle task, which destroyView cancels.
 */
package com.dalsaza.lite.fragments.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.idle.tasks.IdleTaskHandler
import com.vk.core.extensions.applyPadding
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.dto.geo.GeoLocation
import com.vk.im.ui.components.msg_send.picker.OnExpandListener
import com.vk.im.ui.components.msg_send.picker.loadmore.LoadMoreItem
import com.vk.im.ui.components.msg_send.picker.noresults.NoResultsItem
import com.vk.im.ui.components.msg_send.picker.location.ImLocationVc
import com.vk.im.ui.components.msg_send.picker.location.LocationStateItems
import com.vk.im.ui.components.msg_send.picker.location.PlaceItem
import com.vk.im.ui.components.msg_send.picker.location.LocationVc
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.dalsaza.lite.R

class AppLocationVc : LocationVc() {
    private var listener: ImLocationVc.Callback? = null
    private lateinit var adapter: DelegationAdapter
    /**
     * Holds the pending selection task from scheduleAfterScroll, so it can be cancelled by a newer
     * selection or by destroyView.
     */
    private var idleTask: Runnable? = null

    companion object {
        /**
         * These strings are resolved once, when the companion is first initialized, and are reused
         * afterwards.
         */
        private val NO_NEARBY_LOCATIONS_TEXT = AppContextHolder.context.getString(R.string.location_picker_nearby_locations_not_found)
        private val NO_RESULTS_TEXT = AppContextHolder.context.getString(R.string.vkim_picker_no_results)
        private val CURRENT_LOCATION_NOT_SET_TEXT = AppContextHolder.context.getString(R.string.location_current_location_not_set)
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        // Stable ids are switched on before the adapter is attached to the list.
        adapter = AppLocationAdapter(inflater, AdapterCallback()).apply {
            setHasStableIds(true)
        }
        val view = inflater.inflate(R.layout.location_list_fragment_vc, parent, false)
        val listView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AppLocationVc.adapter
            // With no item animator, each setItems call swaps rows without animation.
            itemAnimator = null
            applyPadding(Screen.dpToPx(8f))
        }
        
        // Stored so the expand, touch and scroll code can reach the list after createView returns.
        recyclerView = listView
        return view
    }

    override fun destroyView() {
        recyclerView?.adapter = null
        recyclerView = null
        // Cancelling here stops a pending selection from reaching the listener after the view is
        // gone.
        idleTask?.let { IdleTaskHandler.cancel(it) }
    }

    private fun applyExpandProgress(view: View?, progress: Float) {
        if (view == null) return
        // Only view holders that implement OnExpandListener receive the progress; the others are
        // skipped.
        val vh = recyclerView?.getChildViewHolder(view)
        (vh as? OnExpandListener)?.onExpandProgress(progress)
    }

    override fun setExpandProgress(progress: Float) {
        recyclerView?.let { recyclerView ->
            for (i in 0 until recyclerView.childCount) {
                applyExpandProgress(recyclerView.getChildAt(i), progress)
            }
        }
    }

    /**
     * The header ends at its PlaceItem, or at the LocationStateItems when the location
     * is null, so everything after it, such as nearby results, survives a location update.
     */
    override fun setCurrentLocation(location: GeoLocation?) {
        val locationStateIndex = headerEnd()
        if (locationStateIndex != -1) {
            // Заменяем элементы до locationState включительно, остальные сохраняем
            adapter.setItems(buildLocationItems(location) + adapter.items.subList(locationStateIndex + 1, adapter.items.size))
        } else {
            // Первый раз добавляем всё как есть
            adapter.setItems(buildLocationItems(location))
        }
    }

    /**
     * The LocationStateItems always comes first; a PlaceItem follows only when location
     * is non-null.
     */
    private fun buildLocationItems(location: GeoLocation?): List<ListItem> {
        val result = mutableListOf<ListItem>()
        if (location != null) {
            result += PlaceItem(location, describeLocation(location))
        }
        return listOf(LocationStateItems(location)) + result
    }

    /** The index of the header's last row, as buildLocationItems made it; -1 without a header. */
    private fun headerEnd(): Int {
        val index = adapter.items.indexOfFirst { it is LocationStateItems }
        // Example: with [LocationStateItems(loc), PlaceItem, ...] this gives 1; with a null
        // location it gives 0; with no LocationStateItems it gives -1.
        return if (index != -1 && (adapter.items[index] as LocationStateItems).location != null) index + 1 else index
    }

    override fun setListener(listener: ImLocationVc.Callback?) {
        this.listener = listener
    }

    /**
     * Keeps the header items and replaces the rest; with no header present, the new items are
     * appended to the current list.
     */
    private fun replaceAfterLocationState(list: List<ListItem>) {
        val locationStateIndex = headerEnd()
        if (locationStateIndex != -1) {
            // Everything from index 0 through the header's last row is kept, and the new items
            // take the place of the rest.
            adapter.setItems(adapter.items.subList(0, locationStateIndex + 1) + list)
        } else {
            adapter.setItems(adapter.items + list)
        }
    }

    inner class AdapterCallback : AppLocationAdapter.LocationAdapterListener {
        override fun isSearchActive(): Boolean = listener?.isSearchActive() ?: false

        override fun isHeaderVisible(): Boolean = listener?.isHeaderVisible() ?: false

        override fun onSearchRequested() {
            listener?.onSearchRequested()
        }

        override fun onClick(item: PlaceItem) {
            // Элементы с id -1 и -2 передаются сразу, остальные — после прокрутки к началу
            if (item.location.id == -1 || item.location.id == -2) {
                listener?.onSpecialLocationSelected(item.location)
            } else {
                scheduleAfterScroll {
                    listener?.onLocationSelected(item.location)
                }
            }
        }

        override fun onListDragStarted() {
            listener?.onListDragStarted()
        }

        override fun onListScrolled() {
            listener?.onListScrolled()
        }

        override fun onTouchStarted() {
            // Keeps the list's ancestors from intercepting the gesture until onTouchEnded lifts
            // the block.
            recyclerView?.requestDisallowInterceptTouchEvent(true)
            listener?.onTouchStarted()
        }

        override fun onTouchEnded() {
            recyclerView?.requestDisallowInterceptTouchEvent(false)
            listener?.onTouchEnded()
        }

        override fun onCoordinatesPicked(latitude: Double, longitude: Double) {
            listener?.onCoordinatesPicked(latitude, longitude)
        }
    }

    /**
     * Only the latest task is kept in idleTask; an earlier task still pending is cancelled, so
     * destroyView has only that one to cancel.
     */
    private fun scheduleAfterScroll(function: () -> Unit) {
        // The scroll starts now, and the selection runs later through IdleTaskHandler.
        recyclerView?.smoothScrollToPosition(0)
        idleTask?.let { IdleTaskHandler.cancel(it) }
        idleTask = FunctionRunnable(function)
        IdleTaskHandler.schedule(idleTask!!, 300, 100)
    }

    /**
     * Wraps the lambda in its own Runnable object, which is then passed to IdleTaskHandler for
     * both scheduling and cancelling.
     */
    private class FunctionRunnable(private val function: () -> Unit) : Runnable {
        override fun run() {
            function()
        }
    }

    private fun removeNoResultsItems() {
        adapter.setItems(adapter.items.filter { it !is NoResultsItem })
    }

    private fun removeLoadMoreItem() {
        val index = adapter.items.indexOfFirst { it is LoadMoreItem }
        if (index != -1) {
            // The list is cut at the first LoadMoreItem, so that row and anything after it are
            // removed.
            adapter.setItems(adapter.items.subList(0, index))
        }
    }

    override fun showLocations(locations: List<GeoLocation>, search: Boolean) {
        // Преобразуем список геолокаций в элементы `PlaceItem`
        val displayItems = mutableListOf<ListItem>().apply {
            addAll(locations.map { PlaceItem(it, describeLocation(it)) })
        }

        if (search) {
            // In search mode the whole list is replaced, header included.
            if (locations.isEmpty()) displayItems.add(NoResultsItem())
            // Устанавливаем все элементы сразу
            adapter.setItems(displayItems)
        } else {
            if (locations.isEmpty()) displayItems.add(NoResultsItem(NO_NEARBY_LOCATIONS_TEXT))
            // When there is no header, replaceAfterLocationState appends to the list, so the
            // load-more row is removed first to keep it from ending up before the new places.
            removeLoadMoreItem()

            // Добавляем новые элементы после locationState
            replaceAfterLocationState(displayItems)
        }
    }

    override fun showEmptyState(search: Boolean) {
        removeLoadMoreItem()
        if (search) {
            replaceAfterLocationState(listOf(NoResultsItem(NO_RESULTS_TEXT)))
        } else {
            replaceAfterLocationState(listOf(NoResultsItem(NO_NEARBY_LOCATIONS_TEXT)))
        }
    }

    override fun setLoadMoreVisible(search: Boolean) {
        // The early return keeps the list from holding a second load-more row.
        if (adapter.items.contains(LoadMoreItem)) return
        // A "no results" row is removed first so that it does not show alongside the load-more
        // row.
        removeNoResultsItems()
        if (search) {
            // In search mode the load-more row becomes the only item.
            adapter.setItems(listOf(LoadMoreItem))
        } else {
            // The row goes after the nearby places shown, which stay.
            adapter.setItems(adapter.items + LoadMoreItem)
        }
    }

    override fun showNotSetLocation() {
        removeLoadMoreItem()
        // Like showEmptyState, this keeps the header and puts a single status row after it.
        replaceAfterLocationState(listOf(NoResultsItem(CURRENT_LOCATION_NOT_SET_TEXT)))
    }

    private fun describeLocation(item: GeoLocation): String =
        item.title ?: "%.4f, %.4f".format(item.latitude, item.longitude)
}
