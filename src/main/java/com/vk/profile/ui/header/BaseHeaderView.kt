/*
 * Inflates the profile header into a vertical layout and fills it from an ExtendedUserProfile.
 * bind sets the name and status and, when buttons are wanted, passes the two action buttons to
 * bindButtons. bindButtons picks the primary button's text and tag from the viewer's relation to
 * the user, and shows the second button only when a friend request has been received. Subclasses
 * set overlay, groupCover and hasParallax when they add a cover.
 */
package com.vk.profile.ui.header

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.profile.utils.ProfileExt

/**
 * The top of a profile: name, status and the buttons for the viewer's relation to the user. A
 * button's tag names its action ("edit", "add", "friends", "accept", "cancel"), which the click
 * listener receives with the button.
 */
open class BaseHeaderView(context: Context) : LinearLayout(context) {
    /** A layer over the cover that the parallax fades in (a field: View has its own getOverlay). */
    @JvmField
    var overlay: View? = null
    /**
     * Stays null here; a subclass that adds a cover sets it together with hasParallax.
     */
    var groupCover: View? = null
    var hasParallax = false

    init {
        orientation = VERTICAL
        // Inflation has to happen before any findViewById, including the profileName initializer
        // below, which Kotlin runs after this init block.
        inflate(context, R.layout.profile_header, this)
    }

    /**
     * Looked up once at construction. Moving this above the init block would search a view that
     * has not been inflated yet.
     */
    val profileName: View = findViewById(R.id.profile_subtitle)

    fun bind(profile: ExtendedUserProfile, listener: OnClickListener?, withStatus: Boolean, withButtons: Boolean) {
        findViewById<TextView>(R.id.profile_subtitle).text = profile.user.fullName
        findViewById<TextView>(R.id.profile_header_status).apply {
            text = profile.status
            // The status row collapses when it isn't wanted or when the status is null or empty.
            visibility = if (withStatus && !profile.status.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        val part = findViewById<View>(R.id.profile_header_part)
        // Hiding the whole part also hides both buttons without touching them, which is why
        // bindButtons runs only when they are shown.
        part.visibility = if (withButtons) View.VISIBLE else View.GONE
        if (withButtons) bindButtons(findViewById(R.id.profile_header_action), findViewById(R.id.profile_header_action2), profile, listener)
    }

    companion object {
        /** The buttons for the relation: own page, none, request sent, request received, friends. */
        fun bindButtons(primary: Button, secondary: Button, profile: ExtendedUserProfile, listener: OnClickListener?) {
            // Reset on every bind, because an earlier bind may have shown the decline button; only
            // the received-request case shows it again.
            secondary.visibility = View.GONE
            // Order decides the result: the own page wins over everything, then a deactivated
            // account (no button), then friendStatus 1, 2 or 3, and any other value offers Add.
            // Example: friendStatus 2 on someone else's page gives Accept with the tag "accept".
            val (text, tag) = when {
                ProfileExt.isCurrentUser(profile) -> R.string.profile_edit to "edit"
                profile.isDeactivated() -> 0 to null
                profile.friendStatus == 1 -> R.string.profile_request_sent to "friends"
                profile.friendStatus == 2 -> R.string.profile_accept_request to "accept"
                profile.friendStatus == 3 -> R.string.profile_you_are_friends to "friends"
                else -> R.string.profile_add_friend to "add"
            }
            primary.visibility = if (tag == null) View.GONE else View.VISIBLE
            // The tag is null only for a deactivated account. Returning here means the placeholder
            // text 0 never reaches setText.
            if (tag == null) return
            primary.setText(text)
            primary.tag = tag
            primary.setOnClickListener(listener)
            // The isCurrentUser check keeps Decline off the user's own page even when friendStatus
            // is 2 there.
            if (profile.friendStatus == 2 && !ProfileExt.isCurrentUser(profile)) {
                secondary.visibility = View.VISIBLE
                secondary.setText(R.string.profile_decline_request)
                secondary.tag = "cancel"
                secondary.setOnClickListener(listener)
            }
        }
    }
}
