/*
 * Reads the balance response into a widget model tagged with the fixed type "pay".
 */
package com.vk.api.pay

import com.vk.api.base.ApiRequest
import com.vk.dto.menu.widgets.SuperAppWidgetVkPay
import org.json.JSONObject

/** The signed-in user's Pay balance, as the super-app widget shows it. */
class PayGetBalance : ApiRequest<SuperAppWidgetVkPay>("pay.getBalance") {
    override fun parse(json: JSONObject): SuperAppWidgetVkPay {
        val r = json.getJSONObject("response")
        // Title and status fall back to empty strings, but a missing currency or balance throws
        // and fails the parse.
        return SuperAppWidgetVkPay("pay", r.optString("title"), r.optString("status"), r.getString("currency"), r.getLong("balance"))
    }
}
