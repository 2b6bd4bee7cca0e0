package com.vk.dto.photo

import com.vk.dto.common.data.VKList
import com.vk.dto.tags.Tag

/** A photo with where it was taken, its resolved address and its tags once loaded. */
open class Photo(var latitude: Double = 0.0, var longitude: Double = 0.0) {
    var address: String? = null
    var addressLoading = false
    var tags = VKList<Tag>()
    var tagsLoaded = false

    fun hasLocation() = latitude != 0.0 || longitude != 0.0
}
