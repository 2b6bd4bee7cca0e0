package com.vk.dto.stickers

/** An animated sticker's animation (its JSON) and size. */
class AnimatedStickerInfo(val animation: String, val width: Int, val height: Int)
