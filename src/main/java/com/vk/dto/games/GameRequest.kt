/*
 * A game request read from JSON and carried through a Parcel, with the fields written and read in
 * the same order.
 */
package com.vk.dto.games

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/** A friend's invitation or request in a game. */
class GameRequest(@JvmField val id: Int, @JvmField val fromName: String, @JvmField val appTitle: String, @JvmField val fromFriend: Boolean, @JvmField val time: Int) : Parcelable {
    constructor(json: JSONObject) : this(json.optInt("id"), json.optString("from_name"), json.optString("app_title"), json.optBoolean("from_friend"), json.optInt("time"))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(fromName)
        dest.writeString(appTitle)
        // The boolean is written as 1 or 0.
        dest.writeInt(if (fromFriend) 1 else 0)
        dest.writeInt(time)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameRequest> {
            // Reads follow the write order; both strings come from non-null fields, so their reads
            // assert non-null.
            override fun createFromParcel(p: Parcel) = GameRequest(p.readInt(), p.readString()!!, p.readString()!!, p.readInt() == 1, p.readInt())

            override fun newArray(size: Int) = arrayOfNulls<GameRequest>(size)
        }
    }
}
