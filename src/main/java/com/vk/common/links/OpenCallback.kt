package com.vk.common.links

/** Told how opening a link went: a() opened, a(Throwable) failed. */
interface OpenCallback {
    fun a()
    fun a(throwable: Throwable)
    fun a(flag: Boolean) {}
}
