package com.vk.imageloader.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

/** An image view that loads its picture from a url. */
open class VKImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SimpleDraweeView(context, attrs) {
    /** The url last given; an empty one shows no picture. */
    var url: String? = null
        private set

    fun load(url: String?) {
        this.url = url
        setImageURI(if (url.isNullOrEmpty()) null else Uri.parse(url), null)
    }
}
