/*
 * Sends the app, item id, item name and order id to the buy call, and wraps the response object in
 * an Order; a response without that object throws.
 */
package com.vk.api.orders

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Order
import org.json.JSONObject

/** Buys a game's item: orderId 0 places the order, an order's id asks how it stands. */
class OrdersBuyItem(appId: Int, itemId: String, itemName: String, orderId: Int) : ApiRequest<Order>("orders.buyItem") {
    init {
        param("app_id", appId)
        param("item", itemId)
        param("item_name", itemName)
        param("order_id", orderId)
    }

    override fun parse(json: JSONObject) = Order(json.getJSONObject("response"))
}
