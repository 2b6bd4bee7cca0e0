/*
 * Pairs each link kind with the string that names it.
 */
package com.dalsaza.lite.actionlinks.views.fragments.wall

/** The owner's links list: the link types it tells apart. */
interface AddWall {
    enum class Type(val value: String) { LINK("link"), PRODUCT("product") }
}
