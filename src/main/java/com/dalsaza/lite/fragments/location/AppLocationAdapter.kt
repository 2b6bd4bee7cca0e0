/*
 * Feeds the location picker's list from DelegationAdapter's items, choosing a row type by each
 * item's class and binding each holder. While attached to a RecyclerView, it adds its own scroll
 * and touch listeners and removes them on detach, so the picker hears drags, scrolls and the start
 * and end of touches. The header and place rows implement OnExpandListener and fade their search
 * button and subtitle with the expand progress they are given.
 */
package com.dalsaza.lite.fragments.location

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.im.ui.components.msg_send.picker.OnExpandListener
import com.vk.im.ui.components.msg_send.picker.loadmore.LoadMoreItem
import com.vk.im.ui.components.msg_send.picker.location.LocationStateItems
import com.vk.im.ui.components.msg_send.picker.location.PlaceItem
import com.vk.im.ui.components.msg_send.picker.noresults.NoResultsItem
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

/**
 * The location picker's rows: the header with the device's location state and a search button,
 * place rows, a no-results text and a loading row. Taps, drags, scrolls and touches go to the
 * listener.
 */
class AppLocationAdapter(private val inflater: LayoutInflater, private val listener: LocationAdapterListener) : DelegationAdapter() {
    /**
     * The header reads search and visibility state from this listener at bind time. Rows report
     * taps and list gestures to it.
     */
    interface LocationAdapterListener {
        fun isSearchActive(): Boolean
        fun isHeaderVisible(): Boolean
        fun onSearchRequested()
        fun onClick(item: PlaceItem)
        fun onListDragStarted()
        fun onListScrolled()
        fun onTouchStarted()
        fun onTouchEnded()
        fun onCoordinatesPicked(latitude: Double, longitude: Double)
    }

    /**
     * Reports a drag start when the state turns to dragging. onListScrolled runs on every scroll
     * callback, not only on those from drags.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) listener.onListDragStarted()
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = listener.onListScrolled()
    }

    /**
     * Watches touches without taking them: returning false lets the list and its rows handle every
     * event. Down starts a touch, and up or cancel ends it.
     */
    private val touchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> listener.onTouchStarted()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener.onTouchEnded()
            }
            return false
        }
    }

    /**
     * These exact listener objects are removed in onDetachedFromRecyclerView, so the picker stops
     * hearing a list the adapter has left.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnItemTouchListener(touchListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeOnItemTouchListener(touchListener)
    }

    /**
     * Any item that isn't a header, a place or a no-results item counts as the loading row, as a
     * LoadMoreItem does.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is LocationStateItems -> HEADER
        is PlaceItem -> PLACE
        is NoResultsItem -> NO_RESULTS
        else -> LOAD_MORE
    }

    /**
     * The view types match getItemViewType. The no-results and loading rows share TextHolder with
     * different layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        HEADER -> HeaderHolder(inflater.inflate(R.layout.location_header, parent, false))
        PLACE -> PlaceHolder(inflater.inflate(R.layout.location_item, parent, false))
        NO_RESULTS -> TextHolder(inflater.inflate(R.layout.location_no_results, parent, false))
        else -> TextHolder(inflater.inflate(R.layout.location_load_more, parent, false))
    }

    /**
     * The loading row has nothing to bind. The no-results layout's root must be a TextView, since
     * its text is set on itemView directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is LocationStateItems -> (holder as HeaderHolder).bind(item)
            is PlaceItem -> (holder as PlaceHolder).bind(item)
            is NoResultsItem -> (holder.itemView as TextView).text = item.text
        }
    }

    /**
     * The search click is set once in init, so rebinding doesn't add listeners.
     */
    private inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view), OnExpandListener {
        private val state: TextView = view.findViewById(R.id.title)
        private val search: View = view.findViewById(R.id.search)

        init {
            search.setOnClickListener { listener.onSearchRequested() }
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: LocationStateItems) {
            // Visibility and the search button follow the listener's state only at bind time, so a
            // change shows only after the row is bound again.
            itemView.visibility = if (listener.isHeaderVisible()) View.VISIBLE else View.GONE
            // A null location shows the determining text. Otherwise it shows the current-location
            // text, not the location itself.
            state.setText(if (item.location == null) R.string.location_determining else R.string.location_current)
            search.visibility = if (listener.isSearchActive()) View.GONE else View.VISIBLE
        }

        /**
         * Progress is used directly as alpha, so 0 hides the button and 1 shows it fully.
         */
        override fun onExpandProgress(progress: Float) {
            search.alpha = progress
        }
    }

    private inner class PlaceHolder(view: View) : RecyclerView.ViewHolder(view), OnExpandListener {
        private val title: TextView = view.findViewById(R.id.title)
        private val subtitle: TextView = view.findViewById(R.id.subtitle)
        /**
         * The last bound place, read at click time so a recycled row reports its current item. It
         * is null until the first bind.
         */
        private var item: PlaceItem? = null

        init {
            view.setOnClickListener { item?.let { listener.onClick(it) } }
        }

        fun bind(item: PlaceItem) {
            this.item = item
            // The device's own location gets a fixed title, and its item text moves to the
            // subtitle. Other places show their text over their address.
            title.text = if (item.location.id == MY_LOCATION_ID) itemView.context.getString(R.string.location_send_mine) else item.text
            subtitle.text = if (item.location.id == MY_LOCATION_ID) item.text else item.location.address
            // An empty or null subtitle is hidden rather than left blank.
            subtitle.visibility = if (subtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        override fun onExpandProgress(progress: Float) {
            subtitle.alpha = progress
        }
    }

    /**
     * A plain holder. The no-results text is set through its itemView.
     */
    private class TextHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * The row view types. LOAD_MORE also covers any unknown item.
         */
        private const val HEADER = 0
        private const val PLACE = 1
        private const val NO_RESULTS = 2
        private const val LOAD_MORE = 3

        /** The id of the device's own location as a place. */
        const val MY_LOCATION_ID = -1
    }
}
