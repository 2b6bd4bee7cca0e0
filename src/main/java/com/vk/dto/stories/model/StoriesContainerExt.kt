/*
 * Builds string ids, e.g. narrative 7 gives "narrative_7".
 */
package com.vk.dto.stories.model

object StoriesContainerExt {
    /** The id a narrative's stories container has among all story containers. */
    @JvmStatic
    fun uniqueNarrativeId(id: Int) = "narrative_$id"
}
