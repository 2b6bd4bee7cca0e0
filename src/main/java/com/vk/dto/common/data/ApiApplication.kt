package com.vk.dto.common.data

/** A mini app or game of a search result. */
class ApiApplication(val id: Int, val title: String, val shortDescription: String?, private val htmlGame: Boolean, val url: String?) {
    fun isHtmlGame() = htmlGame
}
