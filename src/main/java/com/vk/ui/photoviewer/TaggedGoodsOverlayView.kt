/*
 * A dark, padded vertical bubble for one tagged good. Callers fill in the title and price, wire a
 * click action, then attach the bubble to a parent at a point and detach it later. create is a
 * factory that Java callers can use.
 */
package com.vk.ui.photoviewer

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen

/** One bubble of a good tagged on a photo: its title over its price, hung at a point of the photo. */
class TaggedGoodsOverlayView(context: Context) : LinearLayout(context) {
    private val title = TextView(context).apply { setTextColor(Color.WHITE) }
    private val price = TextView(context).apply { setTextColor(Color.rgb(255, 214, 0)) }

    init {
        orientation = VERTICAL
        // An alpha of 204 out of 255 gives a black background at 80% opacity.
        setBackgroundColor(Color.argb(204, 0, 0, 0))
        setPadding(Screen.dp(8), Screen.dp(4), Screen.dp(8), Screen.dp(4))
        addView(title)
        addView(price)
    }

    fun bindTitle(text: String) {
        title.text = text
    }

    fun bindPrice(text: String) {
        price.text = text
        // An empty price is hidden, so the bubble shrinks to the title alone.
        price.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setOnClickAction(action: () -> Unit) = setOnClickListener { action() }

    /** Centred on x, below the point, or above it when flipped. */
    fun attachTo(x: Float, y: Float, parent: ViewGroup, flip: Boolean) {
        // Measuring before attaching gives the content size the offsets need. For example, x=300
        // with a measured width of 120 gives translationX 240, and with flip, y=500 and height 60
        // give translationY 440.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        translationX = x - measuredWidth / 2f
        translationY = if (flip) y - measuredHeight else y
        // A view can have only one parent, so detachFrom must run before this view is attached
        // again.
        parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun detachFrom(parent: ViewGroup) = parent.removeView(this)

    companion object {
        @JvmStatic
        fun create(context: Context) = TaggedGoodsOverlayView(context)
    }
}
