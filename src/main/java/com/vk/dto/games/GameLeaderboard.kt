/*
 * Pairs a leaderboard row from JSON with a profile passed alongside, and is Parcelable:
 * writeToParcel and CREATOR handle the fields in one fixed order.
 */
package com.vk.dto.games

import android.os.Parcel
import android.os.Parcelable
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A player's place in a game's leaderboard. */
class GameLeaderboard(@JvmField val user: UserProfile, @JvmField val userId: Int, @JvmField val score: Int, @JvmField val place: Int, @JvmField val multiplayer: Boolean) : Parcelable {
    constructor(json: JSONObject, user: UserProfile) : this(user, json.optInt("user_id"), json.optInt("score"), json.optInt("place"), json.optBoolean("multiplayer"))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order (user, userId, score, place, multiplayer) must match the reads in
        // createFromParcel; multiplayer is written as 1 or 0.
        dest.writeParcelable(user, flags)
        dest.writeInt(userId)
        dest.writeInt(score)
        dest.writeInt(place)
        dest.writeInt(if (multiplayer) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameLeaderboard> {
            // The user field is non-null when written, so its read asserts non-null.
            override fun createFromParcel(p: Parcel) = GameLeaderboard(p.readParcelable(UserProfile::class.java.classLoader)!!, p.readInt(), p.readInt(), p.readInt(), p.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<GameLeaderboard>(size)
        }
    }
}
