package com.vk.imageloader

/** How large an image is shown, which sets the size it is decoded at. */
enum class ImageScreenSize(val px: Int) { SMALL(200), MID(600), BIG(1280) }
