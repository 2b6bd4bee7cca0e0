/*
 * A shared holder for the stats service's ids and config. config is a single mutable instance,
 * enabled by default, and it hands out a fresh session builder on each call.
 */
package com.vk.vigo

import vigo.sdk.VigoSession

/** The video-quality stats service: its service ids and whether it is on. */
object Vigo {
    enum class SVCID(val id: String) {
        S_5D18("5d18"), S_5D19("5d19"), S_5D22("5d22"), S_5D60("5d60"), S_5D61("5d61"), S_5D62("5d62")
    }

    class Config {
        var enabled = true

        fun newSessionBuilder(): VigoSession.Builder = VigoSession.Builder()
    }

    @JvmField
    val config = Config()
}
