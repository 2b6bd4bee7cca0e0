/*
 * Sends one stored batch of events. If the policy forbids sending now, it asks storage to defer.
 * Otherwise it loads a batch, sends it through the sender's transport, and marks it sent only when
 * send returns true, so a batch that fails to send stays in storage.
 */
package com.vk.stat

import com.vk.log.L

internal class SendEventsTask(
        private val realtime: Boolean,
        private val forceFlush: Boolean
) : Runnable {

    override fun run() {
        try {
            if (Stat.storage == null) {
                return
            }
            val checkRealtime = realtime && !Stat.policy.canSendRealtime()
            val checkNonRealtime = !realtime && !Stat.policy.canSendBulk()
            if(checkRealtime || checkNonRealtime) {
                Stat.storage?.defer(forceFlush, realtime)
                return
            }
            val data = Stat.storage?.load(forceFlush, realtime) ?: return
            data.data ?: return
            if (Stat.sender!!.transport().send(data.data!!)) {
                if (realtime) L.debug("send events=${data.events?.size}, DATA=${data.data}")
                Stat.storage?.markSent(forceFlush, realtime, data)
            }
        } catch (e: Throwable) {
            L.warn("send events error=$e")
        }
    }
}
