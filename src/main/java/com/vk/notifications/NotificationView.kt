/*
 * Stacks header, text and status TextViews vertically and fills them from a NotificationItem in
 * setItem. Parts with nothing to show are set to GONE, so they take no room. The companion builds
 * the text that is shown and caches shortened versions per item in a WeakHashMap. prefetch can
 * therefore build a text ahead of binding, and setItem later receives that same object.
 */
package com.vk.notifications

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.ExpandTextSpan
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.dto.notifications.NotificationItem
import java.util.WeakHashMap

/** One notification: its header, its text (shortened with a "more" link) and its status. */
@SuppressLint("ViewConstructor")
class NotificationView(@Suppress("UNUSED_PARAMETER") container: NotificationsContainer, context: Context) : LinearLayout(context) {
    private val header = TextView(context)
    private val text = TextView(context)
    private val status = TextView(context)
    private var item: NotificationItem? = null

    init {
        orientation = VERTICAL
        val padding = Screen.dp(12)
        setPadding(padding, padding, padding, padding)
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // LinkMovementMethod makes the "more" span clickable inside the text.
        text.movementMethod = LinkMovementMethod.getInstance()
        status.compoundDrawablePadding = Screen.dp(4)
        addView(header)
        addView(text)
        addView(status)
    }

    fun getItem() = item

    fun setItem(item: NotificationItem) {
        this.item = item
        header.text = item.header
        val body = buildText(item)
        text.text = body
        // A null or empty text hides the view, so the status sits directly under the header.
        text.visibility = if (body.isNullOrEmpty()) GONE else VISIBLE
        val itemStatus = item.status
        if (itemStatus == null) {
            status.visibility = GONE
        } else {
            status.visibility = VISIBLE
            // A status without its own text falls back to its string resource.
            status.text = itemStatus.text ?: context.getString(itemStatus.textRes)
            // The icon is drawn on the left, from the status's resource id.
            status.setCompoundDrawablesWithIntrinsicBounds(itemStatus.iconRes, 0, 0, 0)
        }
    }

    companion object {
        private const val SHORT_LENGTH = 200
        /**
         * Weak keys let a cached text go once its item is no longer reachable; every access is
         * inside synchronized(texts), since WeakHashMap is not thread-safe on its own.
         */
        private val texts = WeakHashMap<NotificationItem, CharSequence>()

        fun prefetch(item: NotificationItem?) {
            item?.let { buildText(it) }
        }

        /**
         * The text shown for the item: in full once expanded, else a long text is cut with a
         * "more" link. The same text object is returned each time, so a listener set on its link
         * is the one the row shows.
         */
        fun buildText(item: NotificationItem): CharSequence? {
            val full = item.text ?: return null
            // Expanded items always get the full text, even if a shortened one was cached earlier;
            // a text of 200 characters or fewer, say 150, is returned whole and never cached.
            if (item.expanded || full.length <= SHORT_LENGTH) return full
            return synchronized(texts) {
                // A 500-character text becomes its first 200 characters, then "… " and the more
                // link; once built, it is reused for as long as the item stays in the map.
                texts.getOrPut(item) {
                    val more = com.vk.core.util.AppContextHolder.context.getString(R.string.notifications_more)
                    SpannableStringBuilder(full.substring(0, SHORT_LENGTH)).append("… ").apply {
                        append(more, ExpandTextSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
    }
}
