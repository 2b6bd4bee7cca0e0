/*
 * Splits each saved batch into single event strings and keeps them in one of three places: a debug
 * list, the realtime list, or the file. The file is rewritten whole on every change. Sending calls
 * load and then markSent with the same StatData, and defer moves waiting realtime events into the
 * file. Every method is synchronized, so the lists and the file stay consistent across threads.
 */
package com.vk.stat

import android.content.Context
import org.json.JSONArray
import java.io.File

/**
 * The saved events: realtime ones in memory, persistent ones in a file of the app. Each saved
 * batch is a JSON array of events.
 */
class StatStorage(context: Context) {
    /** Events loaded for sending: their JSON array, and the saved entries they came from. */
    class StatData(val data: String?, val events: List<String>?)

    private val file = File(context.filesDir, "stat_events.json")
    private val realtimeEvents = ArrayList<String>()
    private val debugEvents = ArrayList<String>()

    /**
     * The file holds a JSON array of event strings, and a missing file reads as empty.
     */
    private fun persistent(): MutableList<String> =
        if (file.exists()) JSONArray(file.readText()).let { a -> (0 until a.length()).map { a.getString(it) }.toMutableList() } else ArrayList()

    private fun write(events: List<String>) = file.writeText(JSONArray(events).toString())

    @Synchronized
    fun save(persistent: Boolean, debug: Boolean, json: String) {
        val events = JSONArray(json)
        // Each element is kept as its own JSON text, so [{"a":1},{"b":2}] yields two entries.
        val entries = (0 until events.length()).map { events.get(it).toString() }
        when {
            debug -> debugEvents.addAll(entries)
            persistent -> write(persistent() + entries)
            else -> realtimeEvents.addAll(entries)
        }
    }

    /** Realtime events that may not be sent now wait with the persistent ones. */
    @Synchronized
    fun defer(forceFlush: Boolean, realtime: Boolean) {
        if (realtime && realtimeEvents.isNotEmpty()) {
            write(persistent() + realtimeEvents)
            realtimeEvents.clear()
        }
    }

    /** The events to send; persistent ones only once a batch is full, or when forced. */
    @Synchronized
    fun load(forceFlush: Boolean, realtime: Boolean): StatData? {
        val events = if (realtime) realtimeEvents.toList() else persistent()
        // Persistent events wait for BATCH_SIZE: with 7 saved and no force the result is null,
        // while 10 are sent.
        if (events.isEmpty() || (!realtime && !forceFlush && events.size < BATCH_SIZE)) return null
        // Joining the stored texts rebuilds one JSON array, such as [{"a":1},{"b":2}].
        return StatData(events.joinToString(",", "[", "]"), events)
    }

    @Synchronized
    fun markSent(forceFlush: Boolean, realtime: Boolean, data: StatData) {
        // Each sent entry removes one equal stored entry, so events saved after load stay. File
        // [a, b, a] minus sent [a] leaves [b, a].
        val sent = data.events ?: return
        if (realtime) sent.forEach { realtimeEvents.remove(it) }
        else write(persistent().also { list -> sent.forEach { list.remove(it) } })
    }

    companion object {
        const val BATCH_SIZE = 10
    }
}
