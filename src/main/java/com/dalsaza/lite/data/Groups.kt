package com.dalsaza.lite.data

import com.dalsaza.lite.cache.Cache
import com.vk.dto.group.Group

/** Communities the app has seen, by id. */
object Groups {
    @JvmStatic
    fun getById(id: Int): Group? = Cache.getGroup(id)
}
