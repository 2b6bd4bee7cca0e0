/*
 * Shows a user's profile header as one list row. The adapter asks createViewHolder for a holder,
 * which builds a single BaseHeaderView spanning the list's width. Each bind pushes the item's
 * profile, click listener and status and button flags into that view, then passes the view to the
 * handler set through setHeaderClickHandler.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.UserPresenter
import com.vk.profile.ui.header.BaseHeaderView

/**
 * The profile's header row. Each time its view is bound, the header click handler (if any) is
 * given the header view.
 */
class UserHeaderItem @JvmOverloads constructor(
    private val profile: ExtendedUserProfile,
    private val presenter: UserPresenter,
    private val clickListener: View.OnClickListener?,
    private val withStatus: Boolean = false,
    private val withButtons: Boolean = true
) : BaseInfoItem() {
    /**
     * Read at bind time, so a handler set after the row was bound reaches the view only on its
     * next bind; null skips the call.
     */
    private var headerClickHandler: ((BaseHeaderView) -> Unit)? = null

    fun setHeaderClickHandler(handler: ((BaseHeaderView) -> Unit)?) {
        headerClickHandler = handler
    }

    override fun getViewType() = 102

    override fun createViewHolder(parent: ViewGroup) = object : RecyclerHolder<UserHeaderItem>(BaseHeaderView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(-1, -2)
    }, parent) {
        override fun onBind(item: UserHeaderItem) {
            val header = itemView as BaseHeaderView
            header.bind(item.profile, item.clickListener, item.withStatus, item.withButtons)
            item.headerClickHandler?.invoke(header)
        }
    }
}
