/*
 * Keeps a SQLite cache of users per name case, the account's friends in order, friend folders and
 * groups. Every method is @Synchronized on the object and reaches the database through db, which
 * opens cache.db on first use and reopens it when the application context changes. putFriends
 * stores its users in name case 0 plus a position per friend, and getFriends joins the two in
 * position order. Reads build fresh objects from the rows.
 */
package com.dalsaza.lite.cache

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.FriendFolder
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile

/** The app's local store of users (per name case), the account's friends and friend lists. */
object Cache {
    private var opened: Pair<android.content.Context, SQLiteDatabase>? = null

    /** The database of the current application (a new one after the app is started anew). */
    private val db: SQLiteDatabase
        get() = opened?.takeIf { it.first === AppContextHolder.context }?.second ?: open().also {
            opened?.second?.close()
            opened = AppContextHolder.context to it
        }

    private fun open(): SQLiteDatabase =
        object : SQLiteOpenHelper(AppContextHolder.context, "cache.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // The primary key (uid, name_case) lets one user have one row per name case.
                db.execSQL("CREATE TABLE users (uid INTEGER, name_case INTEGER, first_name TEXT, last_name TEXT, full_name TEXT, photo TEXT, female INTEGER, domain TEXT, PRIMARY KEY (uid, name_case))")
                db.execSQL("CREATE TABLE friends (uid INTEGER PRIMARY KEY, pos INTEGER)")
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT)")
                db.execSQL("CREATE TABLE groups (id INTEGER PRIMARY KEY, name TEXT, photo TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }.writableDatabase

    @JvmStatic
    fun putUsers(users: List<UserProfile>, replace: Boolean) = putUsers(users, replace, 0)

    @JvmStatic
    @Synchronized
    fun putUsers(users: List<UserProfile>, replace: Boolean, nameCase: Int) {
        // One transaction for the batch: all rows commit together, or none do if an insert throws.
        db.beginTransaction()
        try {
            for (u in users) {
                val values = ContentValues().apply {
                    put("uid", u.uid); put("name_case", nameCase); put("first_name", u.firstName); put("last_name", u.lastName)
                    put("full_name", u.fullName); put("photo", u.photo); put("female", if (u.female) 1 else 0); put("domain", u.domain)
                }
                // On a repeated (uid, name_case), replace overwrites the row; otherwise the stored
                // row is kept. With user 5 already in case 0, putUsers(list, false) leaves its old
                // name.
                db.insertWithOnConflict("users", null, values, if (replace) SQLiteDatabase.CONFLICT_REPLACE else SQLiteDatabase.CONFLICT_IGNORE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** The stored users of these ids in this name case; with [withEmpty] also those stored without a name. */
    @JvmStatic
    @Synchronized
    fun getUsers(ids: List<Int>, withEmpty: Boolean, nameCase: Int): ArrayList<UserProfile> {
        val result = ArrayList<UserProfile>()
        for (id in ids) {
            // One query per id, so results keep the ids' order; ids with no row are skipped, and a
            // repeated id appears twice.
            db.rawQuery("SELECT * FROM users WHERE uid = ? AND name_case = ?", arrayOf(id.toString(), nameCase.toString())).use { c ->
                if (c.moveToFirst()) {
                    val user = readUser(c)
                    if (withEmpty || !user.fullName.isNullOrEmpty()) result.add(user)
                }
            }
        }
        return result
    }

    private fun readUser(c: android.database.Cursor) = UserProfile().apply {
        uid = c.getInt(c.getColumnIndexOrThrow("uid"))
        firstName = c.getString(c.getColumnIndexOrThrow("first_name"))
        lastName = c.getString(c.getColumnIndexOrThrow("last_name"))
        fullName = c.getString(c.getColumnIndexOrThrow("full_name"))
        photo = c.getString(c.getColumnIndexOrThrow("photo"))
        female = c.getInt(c.getColumnIndexOrThrow("female")) == 1
        domain = c.getString(c.getColumnIndexOrThrow("domain"))
    }

    @JvmStatic
    @Synchronized
    fun getFriends(): List<UserProfile> {
        val result = ArrayList<UserProfile>()
        // Friends without a case-0 user row drop out of the join.
        db.rawQuery("SELECT u.* FROM friends f JOIN users u ON u.uid = f.uid AND u.name_case = 0 ORDER BY f.pos", null).use { c ->
            while (c.moveToNext()) result.add(readUser(c))
        }
        return result
    }

    /** Stores friends (and their users); [replace] drops the friends stored before. */
    @JvmStatic
    @Synchronized
    fun putFriends(friends: List<UserProfile>, replace: Boolean) {
        // Their users are stored first, overwriting, in case 0, so getFriends can join them.
        putUsers(friends, true)
        if (replace) db.delete("friends", null, null)
        // The next position is one past the highest, or 0 on an empty table: with positions 0 to 2
        // stored, new friends get 3, 4 and so on; after a replace they start at 0.
        var pos = db.rawQuery("SELECT COALESCE(MAX(pos), -1) + 1 FROM friends", null).use { it.moveToFirst(); it.getInt(0) }
        for (f in friends) {
            // A friend already stored gets the new position, so it moves to the end of the order.
            db.insertWithOnConflict("friends", null, ContentValues().apply { put("uid", f.uid); put("pos", pos++) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    @JvmStatic
    @Synchronized
    fun removeFriend(uid: Int) {
        db.delete("friends", "uid = ?", arrayOf(uid.toString()))
    }

    @JvmStatic
    @Synchronized
    fun getFolders(): List<FriendFolder> {
        val result = ArrayList<FriendFolder>()
        // Ordered by id, not by insertion.
        db.rawQuery("SELECT id, name FROM folders ORDER BY id", null).use { c ->
            while (c.moveToNext()) result.add(FriendFolder(c.getInt(0), c.getString(1)))
        }
        return result
    }

    @JvmStatic
    @Synchronized
    fun putFolders(folders: List<FriendFolder>, replace: Boolean) {
        if (replace) db.delete("folders", null, null)
        for (f in folders) {
            db.insertWithOnConflict("folders", null, ContentValues().apply { put("id", f.id); put("name", f.name) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    @JvmStatic
    @Synchronized
    fun putGroups(groups: List<Group>) {
        for (g in groups) {
            db.insertWithOnConflict("groups", null, ContentValues().apply { put("id", g.id); put("name", g.name); put("photo", g.photo) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Null when the id is not stored; otherwise a Group built from JSON with the id, the name and
     * the stored photo under photo_100.
     */
    @JvmStatic
    @Synchronized
    fun getGroup(id: Int): Group? =
        db.rawQuery("SELECT id, name, photo FROM groups WHERE id = ?", arrayOf(id.toString())).use { c ->
            if (!c.moveToFirst()) null
            else Group(org.json.JSONObject().put("id", c.getInt(0)).put("name", c.getString(1)).put("photo_100", c.getString(2)))
        }
}
