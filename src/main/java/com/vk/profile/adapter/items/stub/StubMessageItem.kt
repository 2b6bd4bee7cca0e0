/*
 * Builds list rows that show nothing but a text message. Each holder is a centred grey text row,
 * and binding puts the item's message into it. ServiceMessage builds its message from a string
 * resource with the user's full name and, when asked, adds a second line made of the api_host
 * string followed by /support.
 */
package com.vk.profile.adapter.items.stub

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.items.textRow

/** A centred message in place of the page's content (blocked, deleted, private). */
open class StubMessageItem(private val message: CharSequence) : BaseInfoItem() {
    override fun getViewType() = 107

    override fun createViewHolder(parent: ViewGroup) = object : RecyclerHolder<StubMessageItem>(textRow(parent.context).apply {
        gravity = Gravity.CENTER
        // The hex literal is a Long in Kotlin because it exceeds Int's range; toInt keeps its low
        // 32 bits as the ARGB colour int.
        setTextColor(0xFF818C99.toInt())
    }, parent) {
        override fun onBind(item: StubMessageItem) {
            (itemView as TextView).text = item.message
        }
    }

    /** The note on a service account's page; [withLink] adds where to read more. */
    class ServiceMessage(context: Context, profile: ExtendedUserProfile, withLink: Boolean) : StubMessageItem(
        context.getString(R.string.profile_service_message, profile.user.fullName) +
            if (withLink) "\n" + context.getString(R.string.api_host) + "/support" else ""
    )
}
