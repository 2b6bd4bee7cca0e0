/*
 * Records analytics events. event(name) starts an Event, the caller adds parameters, and commit
 * keeps the event in committed, logs it and hands Stat.save a one-element JSON array. wasTracked
 * and markTracked share the tracked map, so a key counts as tracked until its expiry time passes.
 */
package com.dalsaza.lite.data

import android.util.Log
import com.vk.stat.Stat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Product analytics events; kept in memory, written to the log and saved for the stats server when
 * committed (delayed ones go in batches).
 */
object Analytics {
    /**
     * Maps each key to the time in milliseconds until which it counts as tracked. A key that is
     * absent reads as 0, so it is never tracked.
     */
    private val tracked = HashMap<String, Long>()
    val committed = ArrayList<Event>()

    @JvmStatic
    fun wasTracked(key: String) = synchronized(tracked) { (tracked[key] ?: 0) > System.currentTimeMillis() }

    /**
     * Sets the expiry to now plus ttlMs. For example, a ttlMs of 60000 keeps the key tracked for a
     * minute, and a value of 0 or less ends tracking at once.
     */
    @JvmStatic
    fun markTracked(key: String, ttlMs: Long) = synchronized(tracked) { tracked[key] = System.currentTimeMillis() + ttlMs }

    @JvmStatic
    fun event(name: String) = Event(name)

    class Event(val name: String) {
        val params = LinkedHashMap<String, Any?>()
        var unique = false
        var delayed = false

        fun unique() = apply { unique = true }

        fun delayed() = apply { delayed = true }

        fun addParam(key: String, value: Any?) = apply { params[key] = value }

        fun commit() {
            synchronized(committed) { committed.add(this) }
            Log.i("Analytics", "$name $params")
            // The first argument is false only for delayed events. A parameter keyed "e" is
            // replaced by the event name.
            Stat.save(!delayed, JSONArray().put(JSONObject(params as Map<*, *>).put("e", name)).toString())
        }
    }
}
