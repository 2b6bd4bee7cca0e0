/*
 * Parses the games page response into one typed list per section; an absent section becomes an
 * empty list, or null in the case of the achievement. Catalogs arrive as an object keyed by
 * numeric strings and are stored in a SparseArray under those integers.
 */
package com.vk.api.apps

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.games.GameGenre
import com.vk.dto.games.GameRequest
import org.json.JSONArray
import org.json.JSONObject

/** The games page: its sections' items. */
class AppsGetGamesPage(refer: String) : ApiRequest<AppsGetGamesPage.GamesPage>("apps.getGamesPage") {
    init {
        param("ref", refer)
    }

    class AchievementInfo(@JvmField val title: String)

    class GamesPage(json: JSONObject) {
        @JvmField val feed: List<String> = strings(json.optJSONArray("feed"))
        @JvmField val banners: List<String> = strings(json.optJSONArray("banners"))
        @JvmField val achievement: AchievementInfo? = json.optJSONObject("achievement")?.let { AchievementInfo(it.optString("title")) }
        @JvmField val recommended: List<ApiApplication> = apps(json.optJSONArray("recommended"))
        @JvmField val installed: ArrayList<ApiApplication> = apps(json.optJSONArray("installed"))
        @JvmField val apps: ArrayList<ApiApplication> = apps(json.optJSONArray("apps"))
        @JvmField val requests: MutableList<GameRequest> = list(json.optJSONArray("requests")) { GameRequest(it) }
        @JvmField val genres: List<GameGenre> = list(json.optJSONArray("genres")) { GameGenre(it) }
        @JvmField val catalogs = SparseArray<List<ApiApplication>>().apply {
            val all = json.optJSONObject("catalogs") ?: JSONObject()
            // Each key must parse as an integer, or toInt throws NumberFormatException; for
            // example, the key "3" stores its apps at index 3.
            all.keys().forEach { put(it.toInt(), apps(all.optJSONArray(it))) }
        }
    }

    override fun parse(json: JSONObject) = GamesPage(json.getJSONObject("response"))

    companion object {
        private fun <T> list(array: JSONArray?, item: (JSONObject) -> T) = ArrayList<T>().apply {
            // array!! is reached only when the array was not null, because a null array gives a
            // length of 0 and so no passes through the loop; strings relies on the same rule.
            for (i in 0 until (array?.length() ?: 0)) add(item(array!!.getJSONObject(i)))
        }

        private fun apps(array: JSONArray?) = list(array) { ApiApplication(it) }

        private fun strings(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
    }
}
