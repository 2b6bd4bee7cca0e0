package base.sync.queue.events

import lib.common.queue.events.QueueEvent
import org.json.JSONObject

/** Changes of the user's Pay balance. */
class VkPayBalanceQueueEvent(uid: Int) : QueueEvent<VkPayBalanceQueueEvent.Payload>("pay_balance_$uid") {
    class Payload(val balanceId: Long)

    override fun parse(json: JSONObject) = Payload(json.getLong("balance"))
}
