package com.dalsaza.lite.data

/** The communities the signed-in user administers, as loaded community pages report them. */
object Groups {
    private val adminGroups = HashSet<Int>()

    @JvmStatic
    fun setGroupAdmin(gid: Int, admin: Boolean) {
        if (admin) adminGroups.add(gid) else adminGroups.remove(gid)
    }

    @JvmStatic
    fun isGroupAdmin(gid: Int) = gid in adminGroups
}
