package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet

/** An image loaded from its address; an empty address shows none. */
open class VKImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKDraweeView(context, attrs) {
    /** The url last given. */
    var url: String? = null
        private set

    fun load(url: String?) {
        this.url = url
        setImageURI(if (url.isNullOrEmpty()) null else url)
    }
}
