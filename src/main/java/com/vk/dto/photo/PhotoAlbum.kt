/*
 * Album data that can be read from JSON or passed through a Parcel; writeToParcel and
 * createFromParcel share one field order.
 */
package com.vk.dto.photo

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/** A photo album: owner (negative for a community), title, description and photo count. */
class PhotoAlbum(var id: Int, var ownerId: Int, var title: String, var description: String?, var size: Int) : Parcelable {
    /**
     * Missing keys read as 0 or an empty string.
     */
    constructor(json: JSONObject) : this(json.optInt("id"), json.optInt("owner_id"), json.optString("title"),
        json.optString("description"), json.optInt("size"))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(ownerId)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeInt(size)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PhotoAlbum> {
        /**
         * Reads in the exact order writeToParcel wrote: id, ownerId, title, description, size.
         * Swapping two reads scrambles the fields.
         */
        override fun createFromParcel(source: Parcel) =
            PhotoAlbum(source.readInt(), source.readInt(), source.readString()!!, source.readString(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<PhotoAlbum>(size)
    }
}
