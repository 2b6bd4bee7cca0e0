/*
 * The same error envelope as for apps, used by game boxes, with extra fields allowed inside
 * error_data.
 */
package com.vk.webapp.helpers

import org.json.JSONArray
import org.json.JSONObject

/** Error payloads of the game boxes' failure events. */
object VkGamesErrors {
    enum class Client(val code: Int, val reason: String) {
        FAIL(1, "Failed"),
        CANCEL(2, "Cancelled by user"),
        INVALID_PARAMS(3, "Invalid params");

        fun toJson(): JSONObject = toJsonWith()

        /**
         * E.g. INVALID_PARAMS with "params" to arrayOf("a") gives error_data {error_code:3,
         * error_reason:"Invalid params", params:["a"]}. An extra key named error_code would
         * replace the code.
         */
        fun toJsonWith(vararg extra: Pair<String, Any>): JSONObject {
            val data = JSONObject().put("error_code", code).put("error_reason", reason)
            for ((key, value) in extra) data.put(key, if (value is Array<*>) JSONArray(value.toList()) else value)
            return JSONObject().put("error_type", "client_error").put("error_data", data)
        }
    }
}
