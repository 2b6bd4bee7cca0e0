// Stand-in methods of the people search, action links, photos and comments part.
package apiserver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SearchWallMethods {
    private static final Pattern OWNER_PATH = Pattern.compile("/(id|club)(\\d+)/?");

    private SearchWallMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("users.search", r -> usersSearch(s, r));
        s.methods.put("execute.setSubscriptionStatus", r -> setSubscriptionStatus(s, r));
        s.methods.put("search.addRecents", r -> addRecents(s, r));
        s.methods.put("search.getHints", r -> getHints(s, r));
        s.methods.put("actionLinks.checkLink", r -> checkLink(s, r));
        s.methods.put("actionLinks.get", r -> actionLinksGet(s, r));
        s.methods.put("wall.get", r -> wallGet(s, r));
        s.methods.put("wall.getComments", r -> getComments(s, r));
        s.methods.put("wall.createComment", r -> createComment(s, r));
    }

    private static JSONObject obj(JSONObject parent, String key) throws JSONException {
        JSONObject o = parent.optJSONObject(key);
        if (o == null) parent.put(key, o = new JSONObject());
        return o;
    }

    private static JSONArray arr(JSONObject parent, String key) throws JSONException {
        JSONArray a = parent.optJSONArray(key);
        if (a == null) parent.put(key, a = new JSONArray());
        return a;
    }

    static boolean contains(JSONArray a, int value) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) if (a.getInt(i) == value) return true;
        return false;
    }

    private static void remove(JSONArray a, int value) throws JSONException {
        for (int i = a.length() - 1; i >= 0; i--) if (a.getInt(i) == value) a.remove(i);
    }

    /** 0 none, 1 the current user asked, 2 the other user asked, 3 friends. */
    static int friendStatus(ApiServer s, int me, int other) throws JSONException {
        JSONObject friends = s.state.optJSONObject("friends");
        if (friends != null && contains(friends.optJSONArray(String.valueOf(me)), other)) return 3;
        if (requestIndex(s, me, other) >= 0) return 1;
        if (requestIndex(s, other, me) >= 0) return 2;
        return 0;
    }

    /** Index of the friend request from one user to another in "friend_requests", or -1. */
    private static int requestIndex(ApiServer s, int from, int to) throws JSONException {
        JSONArray requests = arr(s.state, "friend_requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject q = requests.getJSONObject(i);
            if (q.getInt("from") == from && q.getInt("to") == to) return i;
        }
        return -1;
    }

    static JSONObject userView(ApiServer s, JSONObject u, int me) throws JSONException {
        JSONObject person = s.state.optJSONObject("people") == null ? null
                : s.state.getJSONObject("people").optJSONObject(String.valueOf(u.getInt("id")));
        return new JSONObject().put("id", u.getInt("id")).put("first_name", u.getString("first_name"))
                .put("last_name", u.getString("last_name")).put("photo_100", u.optString("photo_100", ""))
                .put("info", person == null ? u.optString("city", "") : person.optString("city", ""))
                .put("friend_status", friendStatus(s, me, u.getInt("id")));
    }

    private static Object usersSearch(ApiServer s, ApiServer.Request r) throws Exception {
        String q = r.str("q") == null ? "" : r.str("q").toLowerCase(Locale.ROOT);
        int sex = r.intParam("sex", 0, 0, 2);
        int ageFrom = r.intParam("age_from", 0, 0, 200);
        int ageTo = r.intParam("age_to", 0, 0, 200);
        int status = r.intParam("status", 0, 0, 8);
        JSONObject people = s.state.optJSONObject("people");
        List<JSONObject> found = new ArrayList<>();
        JSONArray users = s.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getInt("id") == r.userId) continue;
            String name = (u.getString("first_name") + " " + u.getString("last_name")).toLowerCase(Locale.ROOT);
            if (!name.contains(q)) continue;
            JSONObject p = people == null ? null : people.optJSONObject(String.valueOf(u.getInt("id")));
            int age = p == null ? 0 : p.optInt("age");
            if (sex != 0 && u.optInt("sex") != sex) continue;
            if (ageFrom != 0 && age < ageFrom) continue;
            if (ageTo != 0 && (age == 0 || age > ageTo)) continue;
            if (status != 0 && (p == null || p.optInt("relation") != status)) continue;
            found.add(userView(s, u, r.userId));
        }
        // Without filters, the games whose title matches follow the people, each row carrying its app.
        JSONArray apps = s.state.getJSONObject("games").getJSONArray("apps");
        for (int i = 0; i < apps.length() && !q.isEmpty() && sex == 0 && ageFrom == 0 && ageTo == 0 && status == 0; i++) {
            JSONObject a = apps.getJSONObject(i);
            if (a.getString("title").toLowerCase(Locale.ROOT).contains(q)) {
                found.add(new JSONObject().put("id", a.getInt("id")).put("first_name", a.getString("title")).put("last_name", "").put("vkapp", a));
            }
        }
        return ApiServer.page(found, r);
    }

    private static Object setSubscriptionStatus(ApiServer s, ApiServer.Request r) throws Exception {
        int owner = r.requiredInt("owner_id");
        boolean subscribe = r.intParam("value", 1, 0, 1) == 1;
        if (owner < 0) {
            JSONObject g = s.group(-owner);
            if (g == null) throw ApiServer.ApiError.badParam("owner_id");
            JSONArray members = g.getJSONArray("members");
            if (subscribe && !contains(members, r.userId)) members.put(r.userId);
            if (!subscribe) remove(members, r.userId);
            return 1;
        }
        if (owner == r.userId || ApiServer.byId(s.state.getJSONArray("users"), owner) == null) {
            throw ApiServer.ApiError.badParam("owner_id");
        }
        JSONObject friends = obj(s.state, "friends");
        String me = String.valueOf(r.userId);
        String other = String.valueOf(owner);
        int st = friendStatus(s, r.userId, owner);
        if (subscribe && st == 2) {
            arr(s.state, "friend_requests").remove(requestIndex(s, owner, r.userId));
            arr(friends, me).put(owner);
            arr(friends, other).put(r.userId);
        } else if (subscribe && st == 0) {
            arr(s.state, "friend_requests").put(new JSONObject().put("from", r.userId).put("to", owner).put("text", ""));
        } else if (!subscribe && st == 1) {
            arr(s.state, "friend_requests").remove(requestIndex(s, r.userId, owner));
        } else if (!subscribe && st == 3) {
            remove(arr(friends, me), owner);
            remove(arr(friends, other), r.userId);
        }
        return 1;
    }

    private static Object addRecents(ApiServer s, ApiServer.Request r) throws Exception {
        int owner = r.requiredInt("owner_id");
        JSONArray recents = arr(obj(s.state, "search_recents"), String.valueOf(r.userId));
        remove(recents, owner);
        recents.put(owner);
        return 1;
    }

    private static Object getHints(ApiServer s, ApiServer.Request r) throws Exception {
        String q = r.str("q");
        if (q == null) throw ApiServer.ApiError.badParam("q");
        q = q.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        JSONArray users = s.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if ((u.getString("first_name") + " " + u.getString("last_name")).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(new JSONObject().put("type", "profile").put("profile", userView(s, u, r.userId)));
            }
        }
        JSONArray groups = s.state.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (g.getString("name").toLowerCase(Locale.ROOT).contains(q)) {
                found.add(new JSONObject().put("type", "group").put("group", ApiServer.groupView(g)));
            }
        }
        int offset = r.intParam("offset", 0, 0, Integer.MAX_VALUE);
        int limit = r.intParam("limit", 20, 0, 200);
        JSONArray items = new JSONArray();
        for (int i = offset; i < found.size() && i < (long) offset + limit; i++) items.put(found.get(i));
        return new JSONObject().put("count", found.size()).put("items", items);
    }

    private static JSONObject invalid(String why) throws JSONException {
        return new JSONObject().put("is_valid", false).put("error_text", why);
    }

    /** An owner's links whose title holds q, from the offset cursor start_from; next_from while more remain. */
    private static Object actionLinksGet(ApiServer s, ApiServer.Request r) throws Exception {
        int owner = r.requiredInt("owner_id");
        int from;
        try {
            from = Integer.parseInt(r.str("start_from") == null ? "0" : r.str("start_from"));
        } catch (NumberFormatException e) {
            throw ApiServer.ApiError.badParam("start_from");
        }
        if (from < 0) throw ApiServer.ApiError.badParam("start_from");
        int count = r.intParam("count", 10, 0, 100);
        String q = r.str("q") == null ? "" : r.str("q").toLowerCase(Locale.ROOT);
        List<JSONObject> matching = new ArrayList<>();
        JSONArray all = arr(s.state, "action_links");
        for (int i = 0; i < all.length(); i++) {
            JSONObject l = all.getJSONObject(i);
            if (l.getInt("owner_id") == owner && l.getString("title").toLowerCase(Locale.ROOT).contains(q)) matching.add(l);
        }
        JSONArray items = new JSONArray();
        for (int i = from; i < matching.size() && i < from + count; i++) items.put(matching.get(i));
        return new JSONObject().put("count", matching.size()).put("items", items)
                .put("next_from", from + count < matching.size() ? String.valueOf(from + count) : JSONObject.NULL);
    }

    /** Any well-formed http(s) link is valid, except a link to a user or community (/idN, /clubN) that doesn't exist. */
    private static Object checkLink(ApiServer s, ApiServer.Request r) throws Exception {
        String url = r.str("url");
        if (url == null) throw ApiServer.ApiError.badParam("url");
        URI uri;
        try {
            uri = new URI(url.trim());
        } catch (URISyntaxException e) {
            return invalid("Not a valid link");
        }
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))
                || uri.getHost() == null || !uri.getHost().contains(".")) {
            return invalid("Not a valid link");
        }
        String title = uri.getHost();
        String type = "site";
        Matcher m = OWNER_PATH.matcher(uri.getPath() == null ? "" : uri.getPath());
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            JSONObject owner = m.group(1).equals("id") ? ApiServer.byId(s.state.getJSONArray("users"), id) : s.group(id);
            if (owner == null) return invalid("Page not found");
            type = m.group(1).equals("id") ? "user" : "group";
            title = owner.has("name") ? owner.getString("name")
                    : owner.getString("first_name") + " " + owner.getString("last_name");
        }
        return new JSONObject().put("is_valid", true).put("error_text", JSONObject.NULL)
                .put("link", new JSONObject().put("url", url.trim()).put("type", type).put("title", title));
    }

    private static Object wallGet(ApiServer s, ApiServer.Request r) throws Exception {
        int owner = r.intParam("owner_id", r.userId, Integer.MIN_VALUE, Integer.MAX_VALUE);
        List<JSONObject> mine = new ArrayList<>();
        JSONArray posts = arr(s.state, "wall_posts");
        for (int i = posts.length() - 1; i >= 0; i--) {
            if (posts.getJSONObject(i).getInt("owner_id") == owner) mine.add(posts.getJSONObject(i));
        }
        return ApiServer.page(mine, r);
    }

    private static JSONObject post(ApiServer s, ApiServer.Request r) throws Exception {
        int owner = r.requiredInt("owner_id");
        int id = r.requiredInt("post_id");
        JSONArray posts = arr(s.state, "wall_posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            if (p.getInt("owner_id") == owner && p.getInt("id") == id) return p;
        }
        throw ApiServer.ApiError.badParam("post_id");
    }

    private static JSONArray comments(ApiServer s, JSONObject post) throws JSONException {
        return arr(obj(s.state, "comments"), post.getInt("owner_id") + "_" + post.getInt("id"));
    }

    private static Object getComments(ApiServer s, ApiServer.Request r) throws Exception {
        JSONArray all = comments(s, post(s, r));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        JSONObject page = ApiServer.page(list, r);
        JSONArray profiles = new JSONArray();
        JSONArray groups = new JSONArray();
        JSONArray items = page.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            int from = items.getJSONObject(i).getInt("from_id");
            if (from > 0) {
                JSONObject u = ApiServer.byId(s.state.getJSONArray("users"), from);
                if (u != null) profiles.put(userView(s, u, r.userId));
            } else if (s.group(-from) != null) {
                groups.put(ApiServer.groupView(s.group(-from)));
            }
        }
        return page.put("profiles", profiles).put("groups", groups);
    }

    private static Object createComment(ApiServer s, ApiServer.Request r) throws Exception {
        JSONArray all = comments(s, post(s, r));
        String message = r.str("message");
        if (message == null || message.isBlank()) throw ApiServer.ApiError.badParam("message");
        int from = r.userId;
        if (r.str("from_group") != null) {
            JSONObject g = s.group(r.requiredInt("from_group"));
            if (g == null || !contains(g.getJSONArray("members"), r.userId)) throw ApiServer.ApiError.denied("not a member of the community");
            from = -g.getInt("id");
        }
        JSONObject comment = new JSONObject().put("from_id", from).put("text", message);
        if (r.str("reply_to_comment") != null) {
            int replyTo = r.requiredInt("reply_to_comment");
            if (ApiServer.byId(all, replyTo) == null) throw ApiServer.ApiError.badParam("reply_to_comment");
            comment.put("reply_to_comment", replyTo);
        }
        int id = 1;
        for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).getInt("id") + 1);
        all.put(comment.put("id", id));
        return new JSONObject().put("comment_id", id);
    }
}
