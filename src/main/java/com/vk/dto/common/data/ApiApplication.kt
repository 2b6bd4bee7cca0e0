/*
 * A serializable app or game record, built directly or from JSON; the JSON constructor fills the
 * primary fields and then sets the leaderboard, icon, orientation and header fields, which
 * otherwise keep their zero or empty defaults.
 */
package com.vk.dto.common.data

import org.json.JSONObject

/** A mini app or game of a search result. */
class ApiApplication(@JvmField val id: Int, @JvmField val title: String, val shortDescription: String?, private val htmlGame: Boolean, val url: String?) : java.io.Serializable {
    /** Whether the user has the game. */
    @JvmField
    var installed = false

    /** 0: no leaderboard, 1: by points, 2: by level. */
    @JvmField
    var leaderboardType = 0

    /**
     * Holds an empty url until the JSON constructor sets one.
     */
    @JvmField
    var icon = Icon("")

    /** 1: immersive, 2: the page's own layout. */
    @JvmField
    var screenOrientation = 0

    /** 0: the game's own header (title, close, menu). */
    @JvmField
    var headerType = 0

    /**
     * Apps read from JSON always count as HTML games, and their description becomes
     * shortDescription.
     */
    constructor(json: JSONObject) : this(json.optInt("id"), json.optString("title"), json.optString("description"), true, json.optString("url")) {
        leaderboardType = json.optInt("leaderboard_type")
        icon = Icon(json.optString("icon"))
        screenOrientation = json.optInt("screen_orientation")
        headerType = json.optInt("header_type")
    }

    fun isHtmlGame() = htmlGame

    /** The app's icon. */
    class Icon(val url: String) : java.io.Serializable {
        fun getImageByWidth(width: Int) = this
    }
}
