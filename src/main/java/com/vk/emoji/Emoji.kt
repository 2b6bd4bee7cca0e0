/*
 * One shared instance edits the text in place, replacing every occurrence of each smiley in turn.
 */
package com.vk.emoji

import android.text.Editable

/** Turns the text smileys :) :( ;) typed into a field into emoji. */
class Emoji private constructor() {
    fun replaceEmoji(text: Editable) {
        for ((code, emoji) in CODES) {
            var at = text.indexOf(code)
            while (at >= 0) {
                text.replace(at, at + code.length, emoji)
                // Searching resumes right after the inserted emoji, so ":):)" has both smileys
                // replaced and no emoji is matched again.
                at = text.indexOf(code, at + emoji.length)
            }
        }
    }

    companion object {
        private val CODES = listOf(":)" to "\uD83D\uDE42", ":(" to "\uD83D\uDE41", ";)" to "\uD83D\uDE09")
        private val instance = Emoji()

        @JvmStatic
        fun instance() = instance
    }
}
