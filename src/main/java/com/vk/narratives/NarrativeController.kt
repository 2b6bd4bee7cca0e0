/*
 * Wraps the app-wide RxBus for narrative events and compares narratives by id together with owner.
 */
package com.vk.narratives

import com.vk.dto.narratives.Narrative
import common.rx.bus.RxBus

/** Narratives' events (seen, removed) go out on one bus. */
object NarrativeController {
    /** The app's bus, for narratives' events. */
    object EventBus {
        fun events() = RxBus.instance.events

        fun post(event: Any) = RxBus.instance.post(event)
    }

    @JvmStatic
    fun eventBus() = EventBus

    @JvmStatic
    fun isSameNarrative(a: Narrative, b: Narrative) = a.id == b.id && a.ownerId == b.ownerId
}

class NarrativeRemovedEvent(val narrative: Narrative)

class NarrativeSeenEvent(val id: Int, val ownerId: Int)
