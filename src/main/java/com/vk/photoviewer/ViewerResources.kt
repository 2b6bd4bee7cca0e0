package com.vk.photoviewer

/** The viewer's own layout and ids. */
object ViewerLayouts {
    @JvmField
    val viewer_container = R.layout.viewer_container
}

object ViewerIds {
    @JvmField
    val pv_preview_image = R.id.pv_preview_image
}
