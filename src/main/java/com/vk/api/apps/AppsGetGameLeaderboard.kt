/*
 * Fetches a game's leaderboard and matches each entry to its player's profile by user id, and the
 * result can travel in a Parcel. Only the app's id, title, leaderboard type and icon URL are
 * parcelled, so the app rebuilt on the other side is built from those four values alone.
 */
package com.vk.api.apps

import android.os.Parcel
import android.os.Parcelable
import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.games.GameLeaderboard
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A game's leaderboard: its players in order, the game and the current user's score. */
class AppsGetGameLeaderboard(appId: Int) : ApiRequest<AppsGetGameLeaderboard.LeaderboardData>("apps.getLeaderboard") {
    init {
        param("app_id", appId)
    }

    class LeaderboardData(@JvmField val leaderboard: ArrayList<GameLeaderboard>, @JvmField val app: ApiApplication, @JvmField val score: Int, @JvmField var userPosition: Int) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The write order here must match the read order in createFromParcel exactly; a new
            // field has to be written and read at the same place.
            dest.writeTypedList(leaderboard)
            dest.writeInt(app.id)
            dest.writeString(app.title)
            dest.writeInt(app.leaderboardType)
            // On the reading side, readString()!! throws if the title or the icon URL was written
            // as null.
            dest.writeString(app.icon.url)
            dest.writeInt(score)
            dest.writeInt(userPosition)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<LeaderboardData> {
                override fun createFromParcel(p: Parcel): LeaderboardData {
                    val entries = ArrayList<GameLeaderboard>().apply { p.readTypedList(this, GameLeaderboard.CREATOR) }
                    // The other constructor arguments are fixed values, not data read from the
                    // parcel.
                    val app = ApiApplication(p.readInt(), p.readString()!!, null, true, null).apply {
                        leaderboardType = p.readInt()
                        icon = ApiApplication.Icon(p.readString()!!)
                    }
                    // Score is read before userPosition because it was written first.
                    return LeaderboardData(entries, app, p.readInt(), p.readInt())
                }

                override fun newArray(size: Int) = arrayOfNulls<LeaderboardData>(size)
            }
        }
    }

    override fun parse(json: JSONObject): LeaderboardData {
        val response = json.getJSONObject("response")
        // Profiles are indexed by uid so each entry finds its player in one lookup; if two
        // profiles share a uid, associateBy keeps the last one.
        val profiles = response.getJSONArray("profiles").let { p -> (0 until p.length()).map { UserProfile(p.getJSONObject(it)) }.associateBy { it.uid } }
        val items = response.getJSONArray("items")
        // An entry whose user_id, or 0 when absent, has no profile gets an empty UserProfile
        // instead of failing. Score and user_position default to 0 when absent.
        val entries = ArrayList((0 until items.length()).map { items.getJSONObject(it) }
            .map { GameLeaderboard(it, profiles[it.optInt("user_id")] ?: UserProfile()) })
        return LeaderboardData(entries, ApiApplication(response.getJSONObject("app")), response.optInt("score"), response.optInt("user_position"))
    }
}
