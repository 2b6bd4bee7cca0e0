/*
 * Runs its uploads in list order on the calling thread and joins their photos into one list. The
 * first failure stops the remaining uploads and propagates to the caller.
 */
package com.dalsaza.lite.upload.tasks

import com.vk.dto.photo.Photo

/** Several photo uploads run one after another as one job. */
class BatchUploadTask(private val tasks: List<AlbumPhotoUploadTask>, val title: String) {
    var extraParams: Any? = null
        private set

    fun setExtraParams(params: Any) = apply { extraParams = params }

    fun run(): List<Photo> = tasks.flatMap { it.run() }
}
