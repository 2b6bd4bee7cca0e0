/*
 * Builds the JSON sent back to a page when its call fails: client errors come from a fixed table,
 * and API errors from the exception.
 */
package com.vk.webapp.helpers

import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.json.JSONObject

/** Error payloads of the events that tell a page its call failed. */
object VkAppsErrors {
    enum class Client(val code: Int, val reason: String) {
        UNKNOWN_ERROR(1, "Unknown error"),
        ACCESS_DENIED(2, "Access denied"),
        USER_DENIED(4, "User denied");

        /**
         * E.g. USER_DENIED gives
         * {"error_type":"client_error","error_data":{"error_code":4,"error_reason":"User
         * denied"}}.
         */
        fun createError(): JSONObject = JSONObject()
            .put("error_type", "client_error")
            .put("error_data", JSONObject().put("error_code", code).put("error_reason", reason))
    }

    /** An API error carries the server's code and message; anything else is an unknown client error. */
    @JvmStatic
    fun fromThrowable(e: Throwable): JSONObject = if (e is VKApiExecutionException) {
        // API errors use the key error_msg, where client errors use error_reason.
        JSONObject()
            .put("error_type", "api_error")
            .put("error_data", JSONObject().put("error_code", e.code).put("error_msg", e.errorMsg))
    } else {
        Client.UNKNOWN_ERROR.createError()
    }
}
