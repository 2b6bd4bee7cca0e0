/*
 * Holds the signed-in user's community list, which reloadGroups loads on one background thread and
 * getGroups reads. It also holds a set of ids that screens mark as administered through
 * setGroupAdmin. getById reads single communities from Cache, not from this list. Until the first
 * successful load, getGroups returns an empty list.
 */
package com.dalsaza.lite.data

import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.cache.Cache
import com.vk.api.groups.GroupsGet
import com.vk.dto.group.Group
import java.util.concurrent.Executors

/** Communities the app has seen, by id, and the signed-in user's communities, loaded again on request. */
object Groups {
    enum class JoinType { ACCEPT, UNSURE, DECLINE }

    /**
     * One thread, so queued reloads run one after another and never at once.
     */
    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    private var groups: List<Group> = emptyList()

    @Volatile
    private var loaded = false

    @JvmStatic
    fun getById(id: Int): Group? = Cache.getGroup(id)

    @JvmStatic
    fun getGroups() = groups

    @JvmStatic
    fun reload() = reloadGroups(true)

    /** Loads the list unless it is loaded and force is false; runs off the calling thread. */
    @JvmStatic
    fun reloadGroups(force: Boolean) {
        // With force false, a second reload still runs while the first is pending, because loaded
        // turns true only after a success.
        if (loaded && !force) return
        executor.execute {
            val account = VKAccountManager.getCurrent()
            // Without an authorized account nothing loads and loaded stays false, so the next call
            // tries again.
            if (!account.isAuthorized) return@execute
            try {
                // On any exception the previous list and the loaded flag stay as they were.
                groups = GroupsGet(account.uid, 0, 1000).execSync()
                loaded = true
            } catch (e: Exception) {
            }
        }
    }

    /** The communities the signed-in user administers, as loaded community pages report them. */
    private val adminGroups = HashSet<Int>()

    @JvmStatic
    fun setGroupAdmin(gid: Int, admin: Boolean) {
        if (admin) adminGroups.add(gid) else adminGroups.remove(gid)
    }

    @JvmStatic
    fun isGroupAdmin(gid: Int) = gid in adminGroups
}
