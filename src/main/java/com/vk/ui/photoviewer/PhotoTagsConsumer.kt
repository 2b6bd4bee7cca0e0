/*
 * Used as an RxJava Consumer, it stores a loaded tag list on the photo and marks the photo's tags
 * as loaded.
 */
package com.vk.ui.photoviewer

import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import com.vk.dto.tags.Tag
import io.reactivex.functions.Consumer

internal class PhotoTagsConsumer<T>(private val photo: Photo) : Consumer<VKList<Tag>> {

    override fun accept(list: VKList<Tag>) {
        photo.tags = list
        photo.tagsLoaded = true
    }
}
