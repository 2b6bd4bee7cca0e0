package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet

/** An image loaded from its address; an empty address shows none. */
open class VKImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKDraweeView(context, attrs) {
    fun load(url: String?) = setImageURI(if (url.isNullOrEmpty()) null else url)
}
