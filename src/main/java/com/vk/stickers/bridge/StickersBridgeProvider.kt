/*
 * Routes the sticker gift action to a page. StickersBridgeProvider holds one StickersBridge, and
 * its gifts bridge opens StickerGiftFragment through a Navigator that carries the sticker id and
 * ref as arguments. The fragment shows a single centered text built from that id.
 */
package com.vk.stickers.bridge

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.navigation.Navigator

/** How a sticker is offered as a gift. */
class GiftData(val fromStore: Boolean) {
    companion object {
        @JvmField
        val DEFAULT = GiftData(false)
    }
}

interface StickersGiftsBridge {
    fun showStickersGiftPage(context: Context, stickerId: Int, giftData: GiftData, ref: String)
}

interface StickersBridge {
    fun gifts(): StickersGiftsBridge
}

object StickersBridgeProvider {
    /**
     * bridge is private and this object assigns it nowhere else, so get returns this default.
     */
    private var bridge: StickersBridge = object : StickersBridge {
        override fun gifts() = object : StickersGiftsBridge {
            override fun showStickersGiftPage(context: Context, stickerId: Int, giftData: GiftData, ref: String) =
                StickerGiftFragment.navigator(stickerId, ref).go(context)
        }
    }

    @JvmStatic
    fun get() = bridge
}

/** The page offering a sticker as a gift. */
class StickerGiftFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            // requireArguments throws when the fragment was created without the arguments that
            // navigator puts in.
            text = getString(R.string.sticker_gift_title, requireArguments().getInt(KEY_STICKER))
        }

    companion object {
        /**
         * One key is shared by navigator, which writes it, and onCreateView, which reads it.
         */
        private const val KEY_STICKER = "sticker_id"

        fun navigator(stickerId: Int, ref: String) = Navigator(StickerGiftFragment::class.java).apply {
            args.putInt(KEY_STICKER, stickerId)
            args.putString("ref", ref)
        }
    }
}
