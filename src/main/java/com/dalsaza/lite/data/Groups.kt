package com.dalsaza.lite.data

import com.dalsaza.lite.cache.Cache
import com.vk.dto.group.Group

/** Communities the app has seen, by id. */
object Groups {
    @JvmStatic
    fun getById(id: Int): Group? = Cache.getGroup(id)

    /** The communities the signed-in user administers, as loaded community pages report them. */
    private val adminGroups = HashSet<Int>()

    @JvmStatic
    fun setGroupAdmin(gid: Int, admin: Boolean) {
        if (admin) adminGroups.add(gid) else adminGroups.remove(gid)
    }

    @JvmStatic
    fun isGroupAdmin(gid: Int) = gid in adminGroups
}
