/*
 * Reuses released objects last-in-first-out; the factory runs only when none is free, and the pool
 * has no size limit.
 */
package com.vk.im.ui.utils.pool

/** Keeps released objects for reuse; acquire makes a new one only when none is kept. */
class SimpleObjectsPool<T>(private val factory: () -> T) {
    private val free = ArrayList<T>()

    fun acquire(): T = if (free.isEmpty()) factory() else free.removeAt(free.size - 1)

    fun release(obj: T) {
        free.add(obj)
    }
}
