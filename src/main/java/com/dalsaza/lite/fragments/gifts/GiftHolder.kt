/*
 * Binds one catalog gift into a grid row. The image loads at the size set last by setSize. The
 * price line picks a plural form by the price and adds the stock left when there is one. The row
 * turns half transparent for disabled or owned gifts.
 */
package com.dalsaza.lite.fragments.gifts

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.common.functions.VoidF1
import com.vk.dto.gift.CatalogedGift
import com.vk.imageloader.view.VKImageView

/** A catalog gift: image, title, price and stock left; dimmed when it can't be sent now. */
class GiftHolder(parent: ViewGroup) : RecyclerHolder<CatalogedGift>(R.layout.gift_holder, parent) {
    private val image: VKImageView = itemView.findViewById(R.id.gift)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val price: TextView = itemView.findViewById(R.id.price)
    private var size = 0

    fun setSize(size: Int) {
        // Skips sizes of 0 or less and repeats of the current size, so layout params change only
        // on a real change. Until a size is set, it stays 0 and the image URL is requested for
        // size 0.
        if (size <= 0 || size == this.size) return
        this.size = size
        image.layoutParams = image.layoutParams.apply {
            width = size
            height = size
        }
    }

    fun setClickListener(listener: VoidF1<CatalogedGift>) {
        // Reads item at tap time, so the listener gets whatever was bound last. With nothing
        // bound, a tap does nothing.
        itemView.setOnClickListener { item?.let { listener.accept(it) } }
    }

    override fun onBind(item: CatalogedGift) {
        image.load(item.gift.getImageUrl(size))
        title.text = item.title
        val remaining = item.remaining
        // The price is both the plural count and the first format argument. For example, price 3
        // with 5 left fills the stock-left form with 3 and 5.
        price.text = if (remaining != null) getQuantityString(R.plurals.gift_price_left, item.price, item.price, remaining)
            else getQuantityString(R.plurals.gift_price, item.price, item.price)
        itemView.alpha = if (item.disabled || item.owned) 0.5f else 1f
    }
}
