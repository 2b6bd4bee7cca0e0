// Stand-in for the API server's notifications list and the calls its buttons make (friend requests,
// joining communities, photo tags, messages). Part of the API server stand-in (ApiServer).
package apiserver;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications are kept per user under "notifications" in the shared state, keyed by user id. A
 * notification counts as unread when its time is later than that user's read_time. register must
 * run after friends.add and friends.delete have been registered, because it wraps them so that an
 * accepted or declined request also updates the matching notifications. The group, tag and message
 * methods are added only where no earlier registration has supplied them. markAsRead and hide push
 * the new unread count to the user's queue.
 */
final class NotificationsMethods {
    private NotificationsMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("notifications.get", r -> get(s, r));
        s.methods.put("notifications.markAsRead", r -> markAsRead(s, r));
        s.methods.put("notifications.hide", r -> hide(s, r));
        ApiServer.Method add = s.methods.get("friends.add");
        s.methods.put("friends.add", r -> settled(s, r, add.call(r), "status", 2, "Friend request accepted"));
        ApiServer.Method delete = s.methods.get("friends.delete");
        s.methods.put("friends.delete", r -> settled(s, r, delete.call(r), "in_request_deleted", 1, "Friend request declined"));
        s.methods.putIfAbsent("groups.join", r -> groupsJoin(s, r));
        s.methods.putIfAbsent("groups.getById", r -> groupsGetById(s, r));
        s.methods.putIfAbsent("photos.confirmTag", r -> photoTag(s, r, true));
        s.methods.putIfAbsent("photos.declineTag", r -> photoTag(s, r, false));
        s.methods.putIfAbsent("messages.send", r -> messagesSend(s, r));
        s.methods.put("account.getCounters", r -> counters(s, r));
    }

    /** The user's notifications: {"read_time": time of the newest read one, "items": [...]}. */
    static JSONObject mine(ApiServer s, int userId) throws JSONException {
        JSONObject all = s.state.optJSONObject("notifications");
        if (all == null) s.state.put("notifications", all = new JSONObject());
        JSONObject mine = all.optJSONObject(String.valueOf(userId));
        if (mine == null) all.put(String.valueOf(userId), mine = new JSONObject().put("read_time", 0).put("items", new JSONArray()));
        return mine;
    }

    private static List<JSONObject> newestFirst(JSONObject mine) throws JSONException {
        JSONArray items = mine.getJSONArray("items");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) list.add(items.getJSONObject(i));
        list.sort((a, b) -> b.optInt("time") != a.optInt("time") ? Integer.compare(b.optInt("time"), a.optInt("time"))
                : Integer.compare(b.optInt("id"), a.optInt("id")));
        return list;
    }

    /**
     * start_from: offset cursor ("0" first page); last_seen_id: only notifications newer than it;
     * since_id: the newest one the client holds (must be a number). Counters: unread notifications
     * (newer than read_time) and incoming friend requests.
     */
    private static Object get(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject mine = mine(s, r.userId);
        List<JSONObject> all = newestFirst(mine);
        int count = r.intParam("count", 20, 1, 100);
        r.intParam("since_id", 0, 0, Integer.MAX_VALUE);
        String lastSeen = r.str("last_seen_id");
        int offset;
        try {
            offset = r.str("start_from") == null ? 0 : Integer.parseInt(r.str("start_from"));
        } catch (NumberFormatException e) {
            throw ApiServer.ApiError.badParam("start_from");
        }
        if (offset < 0) throw ApiServer.ApiError.badParam("start_from");
        int readTime = mine.optInt("read_time");
        JSONArray items = new JSONArray();
        int newestId = 0;
        int unread = 0;
        if (!all.isEmpty()) newestId = all.get(0).getInt("id");
        for (JSONObject n : all) if (n.optInt("time") > readTime) unread++;
        String nextFrom = null;
        if (lastSeen != null) {
            int lastSeenId = r.intParam("last_seen_id", 0, 0, Integer.MAX_VALUE);
            for (JSONObject n : all) {
                if (n.getInt("id") > lastSeenId && items.length() < count) items.put(new JSONObject().put("notification", n));
            }
        } else {
            for (int i = offset; i < all.size() && i < offset + count; i++) items.put(new JSONObject().put("notification", all.get(i)));
            if (offset + count < all.size()) nextFrom = String.valueOf(offset + count);
        }
        JSONObject response = new JSONObject().put("items", items).put("refresh_interval", 600)
                .put("notifications_count", unread).put("friend_requests_count", requests(s, r.userId))
                .put("last_seen_id", newestId).put("last_seen_time", readTime);
        if (nextFrom != null) response.put("next_from", nextFrom);
        return response;
    }

    /** Marks read every notification up to (in time) the given one. */
    private static Object markAsRead(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject mine = mine(s, r.userId);
        JSONObject n = ApiServer.byId(mine.getJSONArray("items"), r.requiredInt("last_seen_id"));
        if (n == null) throw ApiServer.ApiError.badParam("last_seen_id");
        mine.put("read_time", Math.max(mine.optInt("read_time"), n.optInt("time")));
        publishCounter(s, r.userId);
        return 1;
    }

    private static Object hide(ApiServer s, ApiServer.Request r) throws Exception {
        JSONArray items = mine(s, r.userId).getJSONArray("items");
        int id = r.requiredInt("notification_id");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                items.remove(i);
                publishCounter(s, r.userId);
                return 1;
            }
        }
        throw ApiServer.ApiError.badParam("notification_id");
    }

    /** Tells the user's queue "notifications_<id>" the new unread count. */
    private static void publishCounter(ApiServer s, int userId) throws JSONException {
        QueueMethods.publish(s, "notifications_" + userId, new JSONObject().put("type", "notifications_counter").put("count", unread(s, userId)));
    }

    private static int unread(ApiServer s, int userId) throws JSONException {
        JSONObject mine = mine(s, userId);
        int unread = 0;
        for (JSONObject n : newestFirst(mine)) if (n.optInt("time") > mine.optInt("read_time")) unread++;
        return unread;
    }

    /**
     * The user's counters: messages to them not yet read, memories (their stories of this day in
     * earlier years), incoming friend requests and unread notifications.
     */
    private static Object counters(ApiServer s, ApiServer.Request r) throws Exception {
        int messages = 0;
        JSONArray all = s.state.optJSONArray("messages");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.optInt("peer_id") == r.userId && !m.optBoolean("read")) messages++;
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int memories = 0;
        JSONArray stories = s.state.getJSONArray("stories");
        for (int i = 0; i < stories.length(); i++) {
            JSONObject story = stories.getJSONObject(i);
            LocalDate date = LocalDate.ofEpochDay(story.optLong("date") / 86400);
            if (story.optInt("owner_id") == r.userId && date.getYear() < today.getYear() && MonthDay.from(date).equals(MonthDay.from(today))) memories++;
        }
        return new JSONObject().put("messages", messages).put("memories", memories)
                .put("friends", requests(s, r.userId)).put("notifications", unread(s, r.userId));
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) if (array.optInt(i) == value) return true;
        return false;
    }

    /** Incoming friend requests of the user. */
    private static int requests(ApiServer s, int userId) throws JSONException {
        JSONArray all = s.state.optJSONArray("friend_requests");
        int count = 0;
        for (int i = 0; all != null && i < all.length(); i++) if (all.getJSONObject(i).optInt("to") == userId) count++;
        return count;
    }

    /**
     * After friends.add / friends.delete (r's user_id): when the answer's field shows an incoming
     * request was accepted or declined, the user's notifications of that request lose their buttons
     * and tell the outcome.
     */
    private static Object settled(ApiServer s, ApiServer.Request r, Object answer, String field, int value, String outcome) throws Exception {
        if (answer instanceof JSONObject && ((JSONObject) answer).optInt(field) == value) {
            JSONArray items = mine(s, r.userId).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject n = items.getJSONObject(i);
                if (n.optString("type").equals("friend_request") && n.toString().contains("\"user_id\":" + r.requiredInt("user_id") + "}")) {
                    n.remove("action_buttons");
                    n.put("text", outcome);
                }
            }
        }
        return answer;
    }

    private static Object groupsJoin(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject g = s.group(r.requiredInt("group_id"));
        if (g == null) throw ApiServer.ApiError.badParam("group_id");
        JSONArray members = g.optJSONArray("members");
        if (members == null) g.put("members", members = new JSONArray());
        if (!contains(members, r.userId)) members.put(r.userId);
        return 1;
    }

    private static Object groupsGetById(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject g = s.group(r.requiredInt("group_id"));
        if (g == null) throw ApiServer.ApiError.badParam("group_id");
        return new JSONArray().put(ApiServer.groupView(g).put("is_closed", g.optInt("is_closed")));
    }

    /** Confirms or removes the tag of the current user on a photo. */
    private static Object photoTag(ApiServer s, ApiServer.Request r, boolean confirm) throws Exception {
        JSONArray tags = s.state.optJSONArray("photo_tags");
        int owner = r.requiredInt("owner_id"), photo = r.requiredInt("photo_id"), tag = r.requiredInt("tag_id");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject t = tags.getJSONObject(i);
            if (t.getInt("owner_id") == owner && t.getInt("photo_id") == photo && t.getInt("id") == tag && t.getInt("user_id") == r.userId) {
                if (confirm) t.put("confirmed", true);
                else tags.remove(i);
                return 1;
            }
        }
        throw ApiServer.ApiError.badParam("tag_id");
    }

    private static Object messagesSend(ApiServer s, ApiServer.Request r) throws Exception {
        int peer = r.requiredInt("peer_id");
        String text = r.str("message");
        if (text == null) throw ApiServer.ApiError.badParam("message");
        JSONArray messages = s.state.optJSONArray("messages");
        if (messages == null) s.state.put("messages", messages = new JSONArray());
        int id = messages.length() + 1;
        messages.put(new JSONObject().put("id", id).put("from_id", r.userId).put("peer_id", peer).put("text", text));
        return id;
    }
}
