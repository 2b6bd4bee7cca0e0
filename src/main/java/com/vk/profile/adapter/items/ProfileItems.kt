/*
 * Defines profile list rows built in code. textRow makes the shared TextView that most rows start
 * from. Each row class has a fixed or computed view type, and a holder that sets its view state in
 * onBind, because InfoItemsAdapter reuses one holder for every row of the same type.
 * GridInfoItemsListItem nests other rows by creating and binding their holders itself.
 */
package com.vk.profile.adapter.items

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.ProfilesRecommendations
import com.vk.profile.adapter.BaseInfoItem

/**
 * Defaults to 15sp text in a fixed color, with 16dp side padding and 10dp top and bottom padding,
 * at full width and wrap-content height.
 */
fun textRow(context: Context, sizeSp: Float = 15f) = TextView(context).apply {
    textSize = sizeSp
    setTextColor(0xFF222222.toInt())
    setPadding(Screen.dp(16), Screen.dp(10), Screen.dp(16), Screen.dp(10))
    layoutParams = RecyclerView.LayoutParams(-1, -2)
}

/** A row with an icon and a text (e.g. "120 friends · 4 mutual"); a tap runs the action. */
class OverviewInfoItem @JvmOverloads constructor(
    private val icon: Int,
    private val text: CharSequence,
    private var onClick: Runnable?,
    private var textColorAttr: Int = 0
) : BaseInfoItem() {
    /**
     * The list getPhotos hands out; callers add to it directly.
     */
    private val photos = ArrayList<String>()

    fun setOnClick(action: Runnable) {
        onClick = action
    }

    fun setTextColorAttr(attr: Int) {
        textColorAttr = attr
    }

    /** Photos shown beside the text (e.g. of mutual friends). */
    fun getPhotos(): ArrayList<String> = photos

    /**
     * Type 101 is shared by every overview row.
     */
    override fun getViewType() = 101

    override fun createViewHolder(parent: ViewGroup) = object : RecyclerHolder<OverviewInfoItem>(textRow(parent.context), parent) {
        override fun onBind(item: OverviewInfoItem) {
            val view = itemView as TextView
            view.text = item.text
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
            view.compoundDrawablePadding = Screen.dp(12)
            // A nonzero attribute is resolved to a color from the current theme.
            if (item.textColorAttr != 0) view.setTextColor(VKThemeHelper.getColorAttr(item.textColorAttr))
            // A null action clears the listener left by an earlier bind. The next line sets
            // clickability afterwards, because setOnClickListener makes the view clickable.
            view.setOnClickListener(item.onClick?.let { action -> View.OnClickListener { action.run() } })
            view.isClickable = item.onClick != null
        }
    }
}

/** A view of its own shown as a row (the posting box, the buttons row). */
class ViewInfoItem(private val view: View) : BaseInfoItem() {
    var type = 0
        private set
    var backgroundType = 0
        private set

    fun setType(type: Int) {
        this.type = type
    }

    fun setBackgroundType(type: Int) {
        backgroundType = type
    }

    /** One type per view, so the view has one holder. */
    override fun getViewType() = 1_000_000 + System.identityHashCode(view) % 1_000_000

    override fun createViewHolder(parent: ViewGroup): RecyclerHolder<ViewInfoItem> {
        (view.parent as? ViewGroup)?.removeView(view)
        view.layoutParams = RecyclerView.LayoutParams(-1, -2)
        // The holder shows the view as it is and binds nothing.
        return object : RecyclerHolder<ViewInfoItem>(view, parent) {}
    }
}

/** The "Details" button under the info rows. */
class DetailsButtonItem : BaseInfoItem() {
    private var listener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun getViewType() = 104

    override fun createViewHolder(parent: ViewGroup) = object : RecyclerHolder<DetailsButtonItem>(textRow(parent.context).apply {
        setText(R.string.profile_details)
        setTextColor(VKThemeHelper.getColorAttr(R.attr.profileAccent))
    }, parent) {
        // The listener is applied at bind time, so a later setClickListener takes effect once the
        // row is rebound.
        override fun onBind(item: DetailsButtonItem) = itemView.setOnClickListener(item.listener)
    }
}

/** Info rows packed side by side (tablets). */
class GridInfoItemsListItem(private val items: List<BaseInfoItem>) : BaseInfoItem() {
    override fun getViewType() = 105

    override fun createViewHolder(parent: ViewGroup) = object : RecyclerHolder<GridInfoItemsListItem>(LinearLayout(parent.context).apply {
        orientation = LinearLayout.HORIZONTAL
        layoutParams = RecyclerView.LayoutParams(-1, -2)
    }, parent) {
        @Suppress("UNCHECKED_CAST")
        override fun onBind(item: GridInfoItemsListItem) {
            val row = itemView as LinearLayout
            // Cleared on every bind, since the holder may be reused for a different grid.
            row.removeAllViews()
            for (info in item.items) {
                // Every bind creates fresh holders for the nested rows; they are never recycled.
                val holder = info.createViewHolder(row) as RecyclerHolder<BaseInfoItem>
                holder.bind(info)
                // Zero width with weight 1 splits the row evenly: three items take a third each.
                row.addView(holder.itemView, LinearLayout.LayoutParams(0, -2, 1f))
            }
        }
    }
}

/** People to add as friends, with a button that hides the row. */
class ProfilesRecommendationsInfoItem(private val recommendations: ProfilesRecommendations, val ref: String) : BaseInfoItem() {
    private var onHide: (() -> Unit)? = null

    fun setOnHide(action: () -> Unit) {
        onHide = action
    }

    override fun getViewType() = 106

    override fun createViewHolder(parent: ViewGroup) = object : RecyclerHolder<ProfilesRecommendationsInfoItem>(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(-1, -2)
    }, parent) {
        override fun onBind(item: ProfilesRecommendationsInfoItem) {
            val box = itemView as LinearLayout
            // Rebuilt fully on each bind: a bold header, one text row per recommended profile,
            // then the hide button.
            box.removeAllViews()
            box.addView(textRow(box.context).apply { setText(R.string.profile_recommendations); setTypeface(typeface, Typeface.BOLD) })
            item.recommendations.profiles.forEach { user -> box.addView(textRow(box.context).apply { text = user.fullName }) }
            box.addView(Button(box.context).apply {
                setText(R.string.profile_hide)
                // onHide is read when the button is clicked, so a setOnHide call after binding
                // still applies. Null does nothing.
                setOnClickListener { item.onHide?.invoke() }
            })
        }
    }
}
