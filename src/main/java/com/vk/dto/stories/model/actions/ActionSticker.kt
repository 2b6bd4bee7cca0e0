/*
 * Holds a story sticker's pack and sticker ids, exposed only through getters.
 */
package com.vk.dto.stories.model.actions

/** A sticker put on a story from a pack (pack id 0: not from a pack). */
class ActionSticker(private val packId: Int, private val stickerId: Int) {
    fun getPackId() = packId

    fun getStickerId() = stickerId
}
