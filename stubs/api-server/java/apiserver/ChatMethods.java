// Chat methods of the API server's stand-in: the current user's group chats, their titles, photos and members.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the chat methods from the server's state object rather than from stored chats. Each
 * handler looks the chat up in im_chats and refuses a caller who is not in its users array. It
 * then edits that JSON in place, so a changed title, photo or member list shows up in later calls
 * on the same server.
 */
final class ChatMethods {
    private ChatMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("messages.getChats", r -> getChats(s, r));
        s.methods.put("messages.getChat", r -> chatView(s, chat(s, r)));
        s.methods.put("messages.editChat", r -> editChat(s, r));
        s.methods.put("messages.setChatPhoto", r -> setPhoto(s, r));
        s.methods.put("messages.addChatUser", r -> addUser(s, r));
    }

    private static boolean isMember(JSONObject chat, int userId) throws Exception {
        JSONArray users = chat.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) if (users.getInt(i) == userId) return true;
        return false;
    }

    /** The chat named by chat_id, if the current user is in it. */
    private static JSONObject chat(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject chat = ApiServer.byId(s.state.getJSONArray("im_chats"), r.requiredInt("chat_id"));
        if (chat == null) throw ApiServer.ApiError.badParam("chat_id");
        if (!isMember(chat, r.userId)) throw ApiServer.ApiError.denied("not a member of the chat");
        return chat;
    }

    private static JSONObject chatView(ApiServer s, JSONObject chat) throws Exception {
        JSONArray users = new JSONArray();
        JSONArray ids = chat.getJSONArray("users");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = ApiServer.byId(s.state.getJSONArray("users"), ids.getInt(i));
            users.put(new JSONObject().put("id", ids.getInt(i)).put("first_name", u.getString("first_name"))
                    .put("last_name", u.getString("last_name")));
        }
        return new JSONObject().put("id", chat.getInt("id")).put("title", chat.getString("title"))
                .put("is_channel", chat.optBoolean("is_channel")).put("has_photo", !chat.optString("photo").isEmpty())
                .put("users", users);
    }

    private static Object getChats(ApiServer s, ApiServer.Request r) throws Exception {
        JSONArray all = s.state.getJSONArray("im_chats");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (isMember(all.getJSONObject(i), r.userId)) mine.add(chatView(s, all.getJSONObject(i)));
        }
        return ApiServer.page(mine, r);
    }

    private static Object editChat(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject chat = chat(s, r);
        String title = r.str("title");
        if (title == null || title.isBlank()) throw ApiServer.ApiError.badParam("title");
        chat.put("title", title.trim());
        return 1;
    }

    /** The photo comes as base64 of the image file; the chat keeps it as given. */
    private static Object setPhoto(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject chat = chat(s, r);
        String photo = r.str("photo");
        if (photo == null) throw ApiServer.ApiError.badParam("photo");
        chat.put("photo", photo);
        return 1;
    }

    /** Adds a friend of the current user, who sees the chat's last visible_messages_count messages. */
    private static Object addUser(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject chat = chat(s, r);
        int userId = r.requiredInt("user_id");
        JSONArray friends = s.state.getJSONObject("friends").optJSONArray(String.valueOf(r.userId));
        boolean friend = false;
        for (int i = 0; friends != null && i < friends.length(); i++) friend |= friends.getInt(i) == userId;
        if (!friend) throw ApiServer.ApiError.denied("only friends can be invited");
        if (isMember(chat, userId)) return 1;
        chat.getJSONArray("users").put(userId);
        if (!chat.has("visible_messages")) chat.put("visible_messages", new JSONObject());
        chat.getJSONObject("visible_messages").put(String.valueOf(userId), r.intParam("visible_messages_count", 0, 0, 1000));
        return 1;
    }
}
