/*
 * Holds the profile's uid; subclasses provide loadProfile and may override isWallEnabled, which is
 * false by default.
 */
package com.vk.newsfeed.presenters

/** A profile page's presenter: whose page it is, and loading it. */
abstract class NewsFeedProfilePresenter(private val uid: Int) {
    fun getUid() = uid

    /** This app shows no wall on profiles. */
    open fun isWallEnabled() = false

    /** Loads the page and hands it to the screen. */
    abstract fun loadProfile()
}
