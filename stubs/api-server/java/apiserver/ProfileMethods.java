// Stand-in for the API server's profile methods (user profiles, friends, blacklist, short address,
// wall subscription and posts, reports). Part of the API server's stand-in; state in ApiServer.state.
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Request;

final class ProfileMethods {
    private final ApiServer s;

    private ProfileMethods(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) {
        ProfileMethods m = new ProfileMethods(s);
        s.methods.put("users.getFullProfile", m::getFullProfile);
        s.methods.put("users.getFollowers", m::getFollowers);
        s.methods.put("users.report", m::report);
        s.methods.put("friends.add", m::add);
        s.methods.put("friends.delete", m::delete);
        s.methods.put("friends.get", m::get);
        s.methods.put("friends.getMutual", m::getMutual);
        s.methods.put("account.ban", r -> m.ban(r, true));
        s.methods.put("account.unban", r -> m.ban(r, false));
        s.methods.put("account.saveProfileInfo", m::saveProfileInfo);
        s.methods.put("wall.subscribe", m::subscribe);
        s.methods.put("wall.post", m::post);
    }

    // ---- state ----

    private JSONObject user(int id) throws JSONException {
        return ApiServer.byId(s.state.getJSONArray("users"), id);
    }

    private JSONObject existingUser(Request r, String param) throws Exception {
        JSONObject u = user(r.requiredInt(param));
        if (u == null) throw ApiError.badParam(param);
        return u;
    }

    private JSONObject object(String key) throws JSONException {
        JSONObject o = s.state.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            s.state.put(key, o);
        }
        return o;
    }

    private JSONArray array(String key) throws JSONException {
        JSONArray a = s.state.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            s.state.put(key, a);
        }
        return a;
    }

    /** The ids listed under the user in the map state[key] (friends, blacklists, subscriptions). */
    private Set<Integer> ids(String key, int userId) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        JSONArray a = object(key).optJSONArray(String.valueOf(userId));
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.getInt(i));
        return ids;
    }

    private void setIds(String key, int userId, Set<Integer> ids) throws JSONException {
        object(key).put(String.valueOf(userId), new JSONArray(ids));
    }

    private void link(String key, int a, int b, boolean on) throws JSONException {
        Set<Integer> ids = ids(key, a);
        if (on) ids.add(b); else ids.remove(b);
        setIds(key, a, ids);
    }

    private boolean friends(int a, int b) throws JSONException {
        return ids("friends", a).contains(b);
    }

    private void setFriends(int a, int b, boolean on) throws JSONException {
        link("friends", a, b, on);
        link("friends", b, a, on);
    }

    private int requestIndex(int from, int to) throws JSONException {
        JSONArray requests = array("friend_requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject q = requests.getJSONObject(i);
            if (q.getInt("from") == from && q.getInt("to") == to) return i;
        }
        return -1;
    }

    private boolean removeRequest(int from, int to) throws JSONException {
        int i = requestIndex(from, to);
        if (i >= 0) array("friend_requests").remove(i);
        return i >= 0;
    }

    /** 0 none, 1 request sent by the viewer, 2 request received, 3 friends. */
    private int friendStatus(int viewer, int target) throws JSONException {
        if (friends(viewer, target)) return 3;
        if (requestIndex(viewer, target) >= 0) return 1;
        if (requestIndex(target, viewer) >= 0) return 2;
        return 0;
    }

    private List<Integer> followers(int userId) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        JSONArray requests = array("friend_requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getInt("to") == userId) ids.add(requests.getJSONObject(i).getInt("from"));
        }
        return ids;
    }

    private static JSONObject userView(JSONObject u) throws JSONException {
        int id = u.getInt("id");
        return new JSONObject().put("id", id).put("first_name", u.getString("first_name"))
                .put("last_name", u.getString("last_name")).put("sex", u.optInt("sex"))
                .put("photo_100", u.optString("photo_100", ""))
                .put("domain", u.has("screen_name") ? u.getString("screen_name") : "id" + id)
                .put("online", u.optInt("online"));
    }

    private JSONArray usersView(Iterable<Integer> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int id : ids) {
            JSONObject u = user(id);
            if (u != null) out.put(userView(u));
        }
        return out;
    }

    // ---- methods ----

    private Object getFullProfile(Request r) throws Exception {
        int viewer = r.userId;
        JSONObject u = r.str("user_id") == null ? user(viewer) : existingUser(r, "user_id");
        int id = u.getInt("id");
        boolean own = id == viewer;
        int status = own ? 0 : friendStatus(viewer, id);
        boolean blockedByTarget = ids("blacklists", id).contains(viewer);
        JSONObject p = userView(u);
        if (u.has("screen_name")) p.put("screen_name", u.getString("screen_name"));
        for (String key : new String[]{"bdate", "status", "first_name_gen", "last_name_gen", "first_name_acc",
                "last_name_acc", "first_name_dat", "deactivated", "ban_info", "hidden", "service_profile", "followers_hidden",
                "occupation", "universities", "schools", "can_call", "subscribe_without_request"}) {
            if (u.has(key)) p.put(key, u.get(key));
        }
        if (u.has("city")) p.put("city", new JSONObject().put("title", u.getString("city")));
        Set<Integer> mutual = ids("friends", id);
        mutual.retainAll(ids("friends", viewer));
        JSONObject counters = new JSONObject().put("friends", ids("friends", id).size())
                .put("followers", followers(id).size());
        if (!own) counters.put("mutual_friends", mutual.size());
        p.put("counters", counters)
                .put("sections", new JSONArray(List.of("friends", "followers", "education")))
                .put("friend_status", status)
                .put("blacklisted_by_me", ids("blacklists", viewer).contains(id) ? 1 : 0)
                .put("blacklisted", blockedByTarget ? 1 : 0)
                .put("can_send_friend_request_message", u.optBoolean("accepts_request_messages", true) ? 1 : 0)
                .put("subscription_request_only", u.optBoolean("followers_only") ? 1 : 0)
                .put("can_post", (own || status == 3) && !blockedByTarget ? 1 : 0)
                .put("can_send_gifts", own || blockedByTarget ? 0 : 1)
                .put("is_closed", u.optBoolean("is_closed"))
                .put("can_access_closed", own || status == 3);
        return p;
    }

    private Object getFollowers(Request r) throws Exception {
        int id = existingUser(r, "user_id").getInt("id");
        JSONArray items = usersView(followers(id));
        return new JSONObject().put("count", items.length()).put("items", items);
    }

    private Object add(Request r) throws Exception {
        int me = r.userId;
        JSONObject target = existingUser(r, "user_id");
        int id = target.getInt("id");
        if (id == me) throw new ApiError(174, "Cannot add user himself as friend");
        if (ids("blacklists", me).contains(id)) throw new ApiError(176, "Cannot add this user to friends as you put him on blacklist");
        if (ids("blacklists", id).contains(me)) throw new ApiError(175, "Cannot add this user to friends as they have put you on their blacklist");
        if (friends(me, id)) throw new ApiError(174, "Already friends");
        int status;
        if (removeRequest(id, me)) {
            setFriends(me, id, true);
            status = 2;
        } else {
            int i = requestIndex(me, id);
            JSONObject request = new JSONObject().put("from", me).put("to", id).put("text", r.str("text") == null ? "" : r.str("text"));
            if (i >= 0) {
                array("friend_requests").put(i, request);
                status = 4;
            } else {
                array("friend_requests").put(request);
                status = 1;
            }
        }
        JSONObject result = new JSONObject().put("status", status);
        // People to suggest next: the user's friends the account has no relation to yet.
        Set<Integer> next = ids("friends", id);
        next.remove(me);
        next.removeIf(other -> { try { return friendStatus(me, other) != 0; } catch (JSONException e) { throw new IllegalStateException(e); } });
        if (r.str("need_recommendations") != null && !next.isEmpty()) result.put("recommendations", usersView(next));
        return result;
    }

    private Object delete(Request r) throws Exception {
        int me = r.userId;
        int id = existingUser(r, "user_id").getInt("id");
        JSONObject result = new JSONObject().put("success", 1);
        if (friends(me, id)) {
            // The removed friend keeps following: their side becomes a request to the account.
            setFriends(me, id, false);
            array("friend_requests").put(new JSONObject().put("from", id).put("to", me).put("text", ""));
            result.put("friend_deleted", 1);
        } else if (removeRequest(me, id)) {
            result.put("out_request_deleted", 1);
        } else if (removeRequest(id, me)) {
            result.put("in_request_deleted", 1);
        } else {
            throw ApiError.denied("not a friend and no request");
        }
        return result;
    }

    private Object get(Request r) throws Exception {
        int id = r.str("user_id") == null ? r.userId : existingUser(r, "user_id").getInt("id");
        JSONArray items = usersView(ids("friends", id));
        JSONObject result = new JSONObject().put("count", items.length()).put("items", items);
        if (r.str("need_lists") != null && id == r.userId) {
            JSONArray lists = object("friend_lists").optJSONArray(String.valueOf(id));
            result.put("lists", lists == null ? new JSONArray() : lists);
        }
        return result;
    }

    private Object getMutual(Request r) throws Exception {
        int id = existingUser(r, "target_uid").getInt("id");
        Set<Integer> mutual = ids("friends", id);
        mutual.retainAll(ids("friends", r.userId));
        return usersView(mutual);
    }

    private Object ban(Request r, boolean ban) throws Exception {
        int me = r.userId;
        int id = existingUser(r, "owner_id").getInt("id");
        if (id == me) throw ApiError.badParam("owner_id");
        boolean listed = ids("blacklists", me).contains(id);
        if (ban == listed) throw new ApiError(15, ban ? "Access denied: already blacklisted" : "Access denied: not blacklisted");
        link("blacklists", me, id, ban);
        if (ban) {
            setFriends(me, id, false);
            removeRequest(me, id);
            removeRequest(id, me);
        }
        return 1;
    }

    private Object saveProfileInfo(Request r) throws Exception {
        String name = r.str("screen_name");
        if (name == null || !name.matches("[a-z][a-z0-9_.]{4,31}") || name.matches("id\\d+")) throw ApiError.badParam("screen_name");
        JSONArray users = s.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getInt("id") != r.userId && name.equals(u.optString("screen_name"))) throw new ApiError(17, "The address is taken");
        }
        JSONArray groups = s.state.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (name.equals(groups.getJSONObject(i).optString("screen_name"))) throw new ApiError(17, "The address is taken");
        }
        user(r.userId).put("screen_name", name);
        return new JSONObject().put("changed", 1).put("screen_name", name);
    }

    private Object subscribe(Request r) throws Exception {
        int id = existingUser(r, "owner_id").getInt("id");
        link("wall_subscriptions", r.userId, id, true);
        return 1;
    }

    private Object post(Request r) throws Exception {
        int owner = r.requiredInt("owner_id");
        JSONObject group = owner < 0 ? s.group(-owner) : null;
        if (owner < 0 ? group == null : user(owner) == null) throw ApiError.badParam("owner_id");
        String message = r.str("message");
        if (message == null) throw ApiError.badParam("message");
        if (group != null ? !SearchWallMethods.contains(group.getJSONArray("members"), r.userId)
                : owner != r.userId && !friends(owner, r.userId)) throw ApiError.denied("only friends or members can post on this wall");
        JSONArray posts = array("wall_posts");
        int postId = posts.length() + 1;
        posts.put(new JSONObject().put("id", postId).put("owner_id", owner).put("from_id", r.userId).put("text", message));
        return new JSONObject().put("post_id", postId);
    }

    private Object report(Request r) throws Exception {
        int id = existingUser(r, "user_id").getInt("id");
        String reason = r.str("reason");
        if (reason == null) throw ApiError.badParam("reason");
        array("reports").put(new JSONObject().put("from", r.userId).put("user_id", id)
                .put("type", r.str("type") == null ? "user" : r.str("type")).put("reason", reason));
        return 1;
    }
}
