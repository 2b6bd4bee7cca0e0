/*
 * A Fresco drawee view with a default hierarchy built at creation, so images can be set on it
 * straight away.
 */
package com.vk.photoviewer

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.DraweeView

/** The preview image shown over a viewer page until the page's own content is there. */
class ClippingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DraweeView<GenericDraweeHierarchy>(context, attrs) {
    init {
        hierarchy = GenericDraweeHierarchyBuilder(context.resources).build()
    }
}
