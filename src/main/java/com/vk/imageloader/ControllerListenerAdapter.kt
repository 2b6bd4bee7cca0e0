package com.vk.imageloader

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo

/** A controller listener whose callbacks do nothing unless overridden. */
open class ControllerListenerAdapter : BaseControllerListener<ImageInfo>()
