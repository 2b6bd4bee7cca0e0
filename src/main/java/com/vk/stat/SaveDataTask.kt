/*
 * Writes one JSON batch through Stat.storage, doing nothing if storage is unset, and logs its size
 * in debug mode.
 */
package com.vk.stat

import com.vk.log.L

internal class SaveDataTask(
    private val persistent: Boolean,
    private val debug: Boolean,
    private val json: String
) : Runnable {

    override fun run() {
        Stat.storage?.save(persistent, debug, json)
        if (debug) {
            // Integer division rounds down, so a 900-character batch logs as 0 kB.
            L.debug("save data=$json length=${json.length / 1024} kB")
        }
    }
}
