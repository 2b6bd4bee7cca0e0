package com.vk.stories

/** The stories of the profile; this app shows no stories and keeps no archive. */
object StoriesController {
    @JvmStatic
    fun isArchiveAvailable() = false

    /** The stories of the owner, in the order they are shown. */
    @JvmStatic
    fun <T> prepareStories(stories: List<T>, ownerId: Int): List<T> = ArrayList(stories)
}
