/*
 * Builds a community's header on top of BaseHeaderView. RowHeader puts a cover frame holding a
 * transparent overlay above the inflated profile header, hides the user buttons part, and appends
 * the description and members row. bind then fills the name, description and member count.
 */
package com.vk.profile.ui.header

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.profile.ui.BaseProfileFragment

object CommunityHeaderView {
    /** A community's header: its cover (with the parallax overlay), name, and the row of its description and members. */
    class RowHeader(context: Context) : BaseHeaderView(context) {
        init {
            val cover = FrameLayout(context)
            cover.id = R.id.community_cover
            // Index 0 places the cover above everything the base class inflated. Its height is the
            // shared COVER_HEIGHT.
            addView(cover, 0, LayoutParams(LayoutParams.MATCH_PARENT, BaseProfileFragment.COVER_HEIGHT))
            // The white overlay starts fully transparent, so the cover shows until the parallax
            // raises its alpha.
            overlay = View(context).apply { setBackgroundColor(0xFFFFFFFF.toInt()); alpha = 0f }
            cover.addView(overlay, FrameLayout.LayoutParams(-1, -1))
            groupCover = cover
            hasParallax = true
            // A community has no friend buttons, so this part stays hidden for good.
            findViewById<View>(R.id.profile_header_part).visibility = View.GONE
            addView(inflate(context, R.layout.community_header_row, null))
        }

        /**
         * The cast holds because init always sets groupCover to the FrameLayout it created.
         */
        val coverContainer: FrameLayout get() = groupCover as FrameLayout

        fun bind(profile: ExtendedCommunityProfile) {
            findViewById<TextView>(R.id.profile_subtitle).text = profile.name
            findViewById<TextView>(R.id.profile_header_status).text = profile.description
            // membersCount is passed twice: once to choose the plural form and once to fill in the
            // number.
            findViewById<TextView>(R.id.community_members).text =
                resources.getQuantityString(R.plurals.community_members, profile.membersCount, profile.membersCount)
        }
    }
}
