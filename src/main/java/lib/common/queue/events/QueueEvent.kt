/*
 * Ties a queue id to a parser that turns each event's JSON into a T.
 */
package lib.common.queue.events

import org.json.JSONObject

/** The events of one server queue, each read from its JSON into a T. */
abstract class QueueEvent<T>(val queueId: String) {
    abstract fun parse(json: JSONObject): T
}
