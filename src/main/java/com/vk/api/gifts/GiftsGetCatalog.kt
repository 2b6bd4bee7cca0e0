/*
 * Fetches the gift catalog for a recipient; a null ref is left out of the call.
 */
package com.vk.api.gifts

import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.UserNotification
import com.vk.dto.gift.GiftCategory
import org.json.JSONObject

/** The gift catalog as it stands for sending to the user (0: no single recipient). */
class GiftsGetCatalog(context: Context?, userId: Int, ref: String?) : ApiRequest<GiftsGetCatalog.Result>("gifts.getCatalog") {
    init {
        param("user_id", userId)
        param("ref", ref)
    }

    class Result(
        @JvmField val giftsCount: Int,
        @JvmField val categories: List<GiftCategory>,
        @JvmField val notifications: List<UserNotification>
    )

    override fun parse(json: JSONObject): Result {
        val response = json.getJSONObject("response")
        val categories = response.getJSONArray("categories")
        val notifications = response.optJSONArray("notifications")
        return Result(
            response.optInt("balance"),
            (0 until categories.length()).map { categories.getJSONObject(it).let { c -> GiftCategory(c.optString("name"), c) } },
            (0 until (notifications?.length() ?: 0)).map { UserNotification(notifications!!.getJSONObject(it)) }
        )
    }
}
