/*
 * Binds a background option in a list row. It loads the option's preview, switches circular
 * rounding with a white border per item, and shows selection through a StoryBackgroundDrawable set
 * as the row background. The holder remembers the last bound item: rebinding the same background
 * id animates the selection change, while any other bind switches instantly. Detaching the row
 * clears that memory.
 */
package com.vk.stories.editor.background.g

import android.view.View

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.vk.common.holder.BaseItemHolder
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.stories.editor.background.f.StoryBackgroundDrawable

class StoryBackgroundHolder(
    view: View,
    onClick: (StoryBackgroundItem) -> Unit
) : BaseItemHolder<StoryBackgroundItem>(view) {

    private val preview = findView<VKImageView>(R.id.preview)
    /**
     * An inset of 0 lets the selection circle reach the full half-width.
     */
    private val backgroundDrawable = StoryBackgroundDrawable().apply { setInset(0) }
    private var item: StoryBackgroundItem? = null

    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
            }

            override fun onViewDetachedFromWindow(v: View?) {
                // Forgetting the item makes the first bind after reattaching skip the animation.
                item = null
            }
        })
        itemView.setOnClickListener { onClick(boundItem) }
        itemView.background = backgroundDrawable
        preview.hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.resources)
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setFadeDuration(0)
            .build()

    }

    override fun onBind(item: StoryBackgroundItem) {
        val background = item.background
        preview.hierarchy.setPlaceholderImage(item.placeholder)
        // Rounding params are replaced only when the wanted state differs from the current one, so
        // repeated binds leave the hierarchy untouched.
        if (item.isRounded && preview.hierarchy.roundingParams == null) {
            preview.hierarchy.setRoundingParams(RoundingParams.asCircle().apply {
                setBorderColor(-1)
                setBorderWidth(Screen.dpFloat(2f).toFloat())
            })
        } else if (!item.isRounded && preview.hierarchy.roundingParams != null) {
            preview.hierarchy.setRoundingParams(null)
        }
        preview.load(background.preview)

        // Animate the selection only when the same background is bound again.
        val oldId = this.item?.background?.id
        val newId = item.background.id
        val sameItem = oldId != null && oldId == newId
        backgroundDrawable.setActive(item.isSelected, sameItem)
        this.item = item
    }
}
