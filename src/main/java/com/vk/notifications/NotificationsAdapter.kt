/*
 * Shows the data set's items, with one extra divider row at position unreadCount when there are
 * both unread and read items. Positions after the divider are shifted back by one to reach the
 * data set. Every change in the data set triggers a full notifyDataSetChanged. All item holders
 * share a single pool of button views, created on first need.
 */
package com.vk.notifications

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.im.ui.utils.pool.SimpleObjectsPool

/** The notifications in order, with a divider after the unread ones. */
class NotificationsAdapter(
    private val dataSet: NotificationsDataSet,
    private val container: NotificationsContainer
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var unreadCount = 0
    /**
     * Created with the first item holder, from that parent's context, and reused by every later
     * holder.
     */
    private var buttonsPool: SimpleObjectsPool<View>? = null

    init {
        // Every ranged change becomes a full refresh, because adapter positions past the divider
        // differ from the data set's positions by one.
        dataSet.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    fun setUnreadCount(count: Int) {
        // Setting the same count causes no refresh.
        if (unreadCount != count) {
            unreadCount = count
            notifyDataSetChanged()
        }
    }

    /**
     * A divider appears only when 1 ≤ unreadCount < size: with 5 items and 2 unread, positions 0–1
     * are unread, 2 is the divider and 3–5 map to items 2–4; with 0 or 5 unread there is no
     * divider.
     */
    private fun hasDivider() = unreadCount in 1 until dataSet.size()

    override fun getItemCount() = dataSet.size() + if (hasDivider()) 1 else 0

    override fun getItemViewType(position: Int) = if (hasDivider() && position == unreadCount) TYPE_DIVIDER else TYPE_ITEM

    /**
     * Positions after the divider are shifted back by one, so position 3 in the example above
     * reads item 2.
     */
    private fun itemAt(position: Int) = dataSet.getItemSafe(if (hasDivider() && position > unreadCount) position - 1 else position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        if (viewType == TYPE_DIVIDER) {
            val divider = TextView(context).apply {
                setText(R.string.notifications_viewed)
                val padding = Screen.dp(12)
                setPadding(padding, padding / 2, padding, padding / 2)
            }
            return object : RecyclerView.ViewHolder(divider) {}
        }
        val pool = buttonsPool ?: SimpleObjectsPool<View> {
            TextView(context).apply {
                val padding = Screen.dp(16)
                setPadding(padding, 0, padding, 0)
                gravity = android.view.Gravity.CENTER
                setTextColor(android.graphics.Color.WHITE)
            }
        }.also { buttonsPool = it }
        return NotificationItemHolder(context, container, pool, null).apply {
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider holders have nothing to bind.
        if (holder !is NotificationItemHolder) return
        // With no item or no notification, the holder keeps whatever it showed before.
        itemAt(position)?.notification?.let {
            holder.bind(it)
            holder.settleSwipe()
        }
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_DIVIDER = 1
    }
}
