/*
 * Exposes the story feature flags as static getters for Java callers, plus one shared Layers
 * registry. Layers gives out ids one past the highest id in use and counts retains per id. It
 * refuses to remove a layer while any retain remains, and all its methods share one lock.
 */
package com.vk.stories

/** The stories settings the screens read, and the layers drawn onto encoded story videos. */
object StoriesController {
    enum class SourceType { ARCHIVE, LIST, PROFILE }

    /** The layers by id; a retained layer stays until it is released as often as retained. */
    class Layers {
        private val layers = HashMap<Int, StoryRenderingLayer>()
        private val retained = HashMap<Int, Int>()

        @Synchronized
        fun addLayer(layer: StoryRenderingLayer): Int {
            // Ids can be reused. An empty map gives 0. With layers 0 and 2 the next id is 3, and
            // after 3 is removed the next is 3 again.
            val id = (layers.keys.maxOrNull() ?: -1) + 1
            layers[id] = layer
            return id
        }

        @Synchronized
        fun getLayer(id: Int): StoryRenderingLayer? = layers[id]

        @Synchronized
        fun retainLayer(id: Int) {
            retained[id] = (retained[id] ?: 0) + 1
        }

        @Synchronized
        fun releaseLayer(id: Int) {
            val count = (retained[id] ?: 0) - 1
            // Releasing an id that was never retained computes -1, so nothing is stored.
            if (count > 0) retained[id] = count else retained.remove(id)
        }

        @Synchronized
        fun removeLayer(id: Int) {
            // Removing a retained id does nothing; removeLayer has to be called again after the
            // last release.
            if (!retained.containsKey(id)) layers.remove(id)
        }
    }

    private val layers = Layers()

    @JvmStatic
    var stickersKeyboardEnabled = true

    @JvmStatic
    fun isStickersKeyboardEnabled() = stickersKeyboardEnabled

    @JvmStatic
    fun isReencodeEnabled() = false

    @JvmStatic
    fun isArchiveAvailable() = true

    @JvmStatic
    fun layers() = layers

    /** The stories of the owner, in the order they are shown. */
    @JvmStatic
    fun <T> prepareStories(stories: List<T>, ownerId: Int): List<T> = ArrayList(stories)
}
