/*
 * Overlays clickable title-and-price bubbles on the photo that a PhotoViewer shows. Each bubble is
 * placed at its tag's fractional position inside the rectangle from displayRectProvider. setTags
 * keeps a copy of the tags, returns attached bubbles to a pool and attaches one bubble per tag.
 * onSizeChanged reruns setTags whenever the size changes. dispatchDraw keeps the overlay centred
 * on the image on every draw and hides and disables the bubbles while the image is zoomed in.
 * Bubbles move between pendingBubbles, which holds the attached ones, and bubblePool, which holds
 * the reusable ones.
 */
package com.vk.ui.photoviewer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.vk.core.extensions.iterator
import com.vk.core.util.PriceFormatter
import com.vk.dto.tags.Tag
import com.vk.log.L
import com.vk.photoviewer.PhotoViewer
import java.util.Stack

/**
 * Shows bubbles for the goods tagged on the displayed photo
 */
@SuppressLint("ViewConstructor")
class GoodsOverlayView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val priceFormatter = PriceFormatter()

    var displayRectProvider: PhotoViewer.DisplayRectProvider? = null

    private var tags: List<Tag> = emptyList()
    private val pendingBubbles = ArrayList<TaggedGoodsOverlayView>()
    private val bubblePool = Stack<TaggedGoodsOverlayView>()

    var onBubbleClickListener: ((Tag) -> Unit)? = null

    init {
        setWillNotDraw(false)
    }

    /**
     * Ratio of the displayed image to the view along the image's longer side; for example, a rect
     * 2160 px wide in a 1080-px-wide view gives 2.0.
     */
    private fun computeScale(displayRect: RectF): Float {
        val wide = displayRect.width() > displayRect.height()
        val displayedToViewRatio =
            if (wide) displayRect.width() / width else displayRect.height() / height
        return displayedToViewRatio
    }

    fun setTags(tags: List<Tag>) {
        this.tags = ArrayList(tags)
        // The tags are stored before this early return, so a later onSizeChanged can still apply
        // them.
        val rect = displayRectProvider?.getDisplayRect() ?: return
        detachPendingBubbles()
        // Before the first layout the size is zero, so the bubbles stay detached until
        // onSizeChanged retries.
        if (width>0 && height>0) {
            val horizontalOffset = getHorizontalOffset(rect)
            // Move back to VIEW coordinates
            val viewRect = RectF(rect.left - horizontalOffset, rect.top, rect.right - horizontalOffset, rect.bottom)
            for (tag in tags) {
                attachBubble(viewRect, tag)
            }
            // The view is shifted by the same offset, which puts bubbles laid out in unshifted
            // coordinates back over the image.
            translationX = horizontalOffset
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        canvas ?: return
        val rect = displayRectProvider?.getDisplayRect() ?: return
        translationX = getHorizontalOffset(rect)
        // Hide the bubbles while the image is zoomed in
        if (computeScale(rect) <= 1.1) {
            isEnabled = true
            for (child in this) {
                child.setVisibility(View.VISIBLE)
            }
        } else {
            isEnabled = false
            for (child in this) {
                child.setVisibility(View.INVISIBLE)
            }
        }
        super.dispatchDraw(canvas)
    }

    private fun getHorizontalOffset(rect: RectF): Float {
        // Distance from the view centre to the image centre; for example, centerX 700 in a
        // 1080-wide view gives 160.
        return rect.centerX() - width / 2
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Deferred to the handler queue rather than run inside the size callback.
        this.handler.post {
            requestLayout()
            setTags(tags)
        }
    }

    // Attach bubble at corresponding image location
    private fun attachBubble(rect: RectF, tag: Tag) {
        val bubble = getOrCreateBubble()
        bubble.bindTitle(tag.target.title)

        val product = tag.target.product
        val priceText = when (product) {
            null -> {
                L.warn("Attempt to show tag without product, tagId = ${tag.id}")
                ""
            }
            else -> priceFormatter.format(product.price, product.currency)
        }
        bubble.bindPrice(priceText)
        bubble.setOnClickAction {
            onBubbleClickListener?.invoke(tag)
        }

        // Note that rect is offset for correct bubble rendering
        val x = rect.left + tag.x * rect.width()
        val y = rect.top + tag.y * rect.height()

        bubble.attachTo(
            x, y, this,
            y > height / 2
        )
        pendingBubbles.add(bubble)
    }

    private fun getOrCreateBubble(): TaggedGoodsOverlayView {
        // Reuses a pooled bubble when one is available and creates a new one otherwise.
        return if (bubblePool.isNotEmpty()) bubblePool.pop() else TaggedGoodsOverlayView.create(this.context)
    }

    private fun detachPendingBubbles() {
        for (bubble in pendingBubbles) {
            bubble.detachFrom(this)
            bubblePool.push(bubble)
        }
        pendingBubbles.clear()
    }
}
