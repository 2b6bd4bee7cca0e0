// Stand-in for the messaging engine (not served): the account's member identity and the group-chat
// calls the chat settings make, sent to the API server (messages.getChats / getChat / editChat /
// setChatPhoto / addChatUser).
package com.vk.im.engine

import android.util.Base64
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.base.ApiRequest
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.CHAT_PEER_BASE
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.utils.toMember
import io.reactivex.Observable
import org.json.JSONObject

class ImEngine {
    val currentMember: Member get() = VKAccountManager.getCurrent().uid.toMember()

    /** A chat as the server gives it: the dialog, whether it has a photo, its members and their names. */
    class Chat(val dialog: DialogExt, val hasPhoto: Boolean, val members: DialogMembersList, val names: List<String>)

    private fun chat(json: JSONObject): Chat {
        val users = json.getJSONArray("users")
        val ids = (0 until users.length()).map { users.getJSONObject(it) }
        return Chat(DialogExt(Dialog(CHAT_PEER_BASE + json.getInt("id"), json.getString("title"), json.optBoolean("is_channel"))),
            json.optBoolean("has_photo"), DialogMembersList(ids.map { it.getInt("id").toMember() }),
            ids.map { it.getString("first_name") + " " + it.getString("last_name") })
    }

    private fun <T> call(method: String, vararg params: Pair<String, Any>, parse: (JSONObject) -> T): Observable<T> =
        object : ApiRequest<T>(method) {
            init {
                params.forEach { param(it.first, it.second) }
            }

            override fun parse(json: JSONObject) = parse(json)
        }.toUiObservable()

    fun getChats(): Observable<List<DialogExt>> = call("messages.getChats", "count" to 100) { json ->
        val items = json.getJSONObject("response").getJSONArray("items")
        (0 until items.length()).map { chat(items.getJSONObject(it)).dialog }
    }

    fun getChat(peerId: Int) = call("messages.getChat", "chat_id" to peerId - CHAT_PEER_BASE) { chat(it.getJSONObject("response")) }

    fun editChatTitle(peerId: Int, title: String) =
        call("messages.editChat", "chat_id" to peerId - CHAT_PEER_BASE, "title" to title) { it.getInt("response") }

    fun setChatPhoto(peerId: Int, image: ByteArray) = call("messages.setChatPhoto", "chat_id" to peerId - CHAT_PEER_BASE,
        "photo" to Base64.encodeToString(image, Base64.NO_WRAP)) { it.getInt("response") }

    fun addChatUser(peerId: Int, userId: Int, visibleMessages: Int) = call("messages.addChatUser",
        "chat_id" to peerId - CHAT_PEER_BASE, "user_id" to userId, "visible_messages_count" to visibleMessages) { it.getInt("response") }
}

object ImEngineProvider {
    private val engine = ImEngine()

    @JvmStatic
    fun get() = engine
}
