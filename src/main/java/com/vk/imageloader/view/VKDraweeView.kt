/*
 * Subclassable SimpleDraweeView; @JvmOverloads gives Java and XML inflation the one- and
 * two-argument constructors.
 */
package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

open class VKDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SimpleDraweeView(context, attrs)
