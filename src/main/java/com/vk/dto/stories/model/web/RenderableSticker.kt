package com.vk.dto.stories.model.web

/** A sticker a web page puts on a story: its picture and size on the story. */
class RenderableSticker(val url: String, val width: Int, val height: Int, val animated: Boolean)
