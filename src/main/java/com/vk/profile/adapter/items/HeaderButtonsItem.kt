/*
 * A row of two buttons built in code. Binding hands both buttons, the profile and the click
 * listener to BaseHeaderView.bindButtons.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.ui.header.BaseHeaderView

/** The buttons for the viewer's relation to the user, as a row of their own. */
class HeaderButtonsItem(private val profile: ExtendedUserProfile, private val clickListener: View.OnClickListener?) : BaseInfoItem() {
    /**
     * A fixed type, so the holder built by any HeaderButtonsItem can display every other one.
     */
    override fun getViewType() = 103

    override fun createViewHolder(parent: ViewGroup) = object : RecyclerHolder<HeaderButtonsItem>(LinearLayout(parent.context).apply {
        orientation = LinearLayout.HORIZONTAL
        // 16dp of horizontal padding and none vertically. -1 and -2 mean full width and
        // wrap-content height.
        setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
        layoutParams = RecyclerView.LayoutParams(-1, -2)
        addView(Button(parent.context))
        addView(Button(parent.context))
    }, parent) {
        override fun onBind(item: HeaderButtonsItem) {
            val row = itemView as LinearLayout
            // Children 0 and 1 are the two buttons added above, in that order.
            BaseHeaderView.bindButtons(row.getChildAt(0) as Button, row.getChildAt(1) as Button, item.profile, item.clickListener)
        }
    }
}
