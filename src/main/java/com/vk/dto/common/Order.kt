/*
 * Both keys are required; a status other than processing or charged makes both checks false.
 */
package com.vk.dto.common

import org.json.JSONObject

/** A purchase in a game: processing until the billing answers, then charged or not. */
class Order(json: JSONObject) {
    val id = json.getInt("id")
    private val status = json.getString("status")

    fun isProcessing() = status == "processing"

    fun isSuccessful() = status == "charged"
}
