// Stand-in for the messaging engine's dialog models (the engine is not served): a group chat by its
// peer id (CHAT_PEER_BASE + chat id), its title and whether it is a channel.
package com.vk.im.engine.models.dialogs

import android.os.Parcel
import android.os.Parcelable
import com.vk.im.engine.models.Member

const val CHAT_PEER_BASE = 2000000000

class Dialog(val id: Int, var title: String, private val channel: Boolean) {
    fun isChannel() = channel

    val chatId get() = id - CHAT_PEER_BASE
}

class DialogExt(private val dialog: Dialog) : Parcelable {
    val id get() = dialog.id

    fun info() = dialog

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(dialog.id)
        dest.writeString(dialog.title)
        dest.writeInt(if (dialog.isChannel()) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DialogExt> {
            override fun createFromParcel(p: Parcel) = DialogExt(Dialog(p.readInt(), p.readString().orEmpty(), p.readInt() == 1))
            override fun newArray(size: Int) = arrayOfNulls<DialogExt>(size)
        }
    }
}

class DialogMembersList(private val members: List<Member>) : Iterable<Member> by members {
    fun count() = members.size
}
