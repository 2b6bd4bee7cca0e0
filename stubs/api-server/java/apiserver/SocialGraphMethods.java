// Friends from other networks, in the API server's stand-in: account.searchContacts finds the users
// linked to accounts of another network; the same server stands in for that network's own API, the
// Twitter REST ids lists (/1.1/friends/ids.json, /1.1/followers/ids.json) and the Graph friends list
// (/graph/<version>/me/friends), from the accounts of "social_graph".
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SocialGraphMethods {
    private SocialGraphMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("account.searchContacts", r -> {
            String service = r.str("service");
            JSONObject links = s.state.getJSONObject("social_graph").getJSONObject("links").optJSONObject(service == null ? "" : service);
            if (links == null) throw ApiServer.ApiError.badParam("service");
            if (r.str("mycontact") != null) links.put(r.str("mycontact"), r.userId);
            List<JSONObject> found = new ArrayList<>();
            List<Integer> seen = new ArrayList<>();
            for (String id : r.str("contacts") == null ? new String[0] : r.str("contacts").split(",")) {
                int uid = links.optInt(id.trim());
                JSONObject u = ApiServer.byId(s.state.getJSONArray("users"), uid);
                if (u == null || uid == r.userId || seen.contains(uid)) continue;
                seen.add(uid);
                found.add(SearchWallMethods.userView(s, u, r.userId));
            }
            return ApiServer.page(found, r);
        });
        s.contexts.put("/1.1/", ex -> twitterIds(s, ex));
        s.contexts.put("/graph/", ex -> graphFriends(s, ex));
    }

    private static JSONObject account(ApiServer s, String service, String key, String value) throws JSONException {
        JSONArray accounts = s.state.getJSONObject("social_graph").getJSONArray(service);
        for (int i = 0; value != null && i < accounts.length(); i++) {
            if (value.equals(accounts.getJSONObject(i).optString(key))) return accounts.getJSONObject(i);
        }
        return null;
    }

    /** GET /1.1/friends/ids.json or /1.1/followers/ids.json (user_id, count), for the token in the Authorization header. */
    private static void twitterIds(ApiServer s, HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        ApiServer.parseForm(ex.getRequestURI().getRawQuery(), q);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only the oauth_token value is taken from the header, and the OAuth 1.0a signature is
        // never checked, whereas Twitter rejects a request whose signature does not verify.
        String token = auth == null ? null : auth.replaceAll(".*oauth_token=\"([^\"]*)\".*", "$1");
        String path = ex.getRequestURI().getPath();
        String list = path.equals("/1.1/friends/ids.json") ? "friends" : path.equals("/1.1/followers/ids.json") ? "followers" : null;
        try {
            synchronized (s.state) {
                // Only user_id is looked up and screen_name is ignored, so a request that names
                // the user by screen_name alone gets 404 code 50 here, while Twitter accepts
                // either one.
                JSONObject user = account(s, "twitter", "id", q.get("user_id"));
                if (list == null) {
                    reply(ex, 404, twitterError(34, "Sorry, that page does not exist."));
                } else if (account(s, "twitter", "token", token) == null) {
                    reply(ex, 401, twitterError(89, "Invalid or expired token."));
                } else if (user == null) {
                    reply(ex, 404, twitterError(50, "User not found."));
                } else if (!q.getOrDefault("count", "5000").matches("[0-9]{1,9}")) {
                    reply(ex, 400, twitterError(44, "count parameter is invalid."));
                } else {
                    int count = Math.min(Integer.parseInt(q.getOrDefault("count", "5000")), 5000);
                    JSONArray all = user.optJSONArray(list);
                    JSONArray ids = new JSONArray();
                    for (int i = 0; all != null && i < all.length() && i < count; i++) ids.put(all.getLong(i));
                    // The cursor parameter is ignored and both cursors are always 0, so every id
                    // up to count comes back in one page, whereas Twitter splits longer lists into
                    // pages reached through next_cursor.
                    reply(ex, 200, new JSONObject().put("ids", ids).put("next_cursor", 0).put("previous_cursor", 0));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject twitterError(int code, String message) throws JSONException {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
    }

    /** GET /graph/<version>/me/friends (access_token): the friends of the token's account, as {name, id}. */
    private static void graphFriends(ApiServer s, HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        ApiServer.parseForm(ex.getRequestURI().getRawQuery(), q);
        try {
            synchronized (s.state) {
                JSONObject me = account(s, "facebook", "token", q.get("access_token"));
                if (me == null) {
                    reply(ex, 400, graphError(190, "Invalid OAuth access token."));
                } else if (!ex.getRequestURI().getPath().matches("/graph/v[0-9.]+/me/friends")) {
                    reply(ex, 400, graphError(2500, "Unknown path components"));
                } else {
                    JSONArray data = new JSONArray();
                    JSONArray friends = me.optJSONArray("friends");
                    for (int i = 0; friends != null && i < friends.length(); i++) {
                        JSONObject f = account(s, "facebook", "id", friends.getString(i));
                        if (f != null) data.put(new JSONObject().put("name", f.getString("name")).put("id", f.getString("id")));
                    }
                    reply(ex, 200, new JSONObject().put("data", data).put("summary", new JSONObject().put("total_count", data.length())));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject graphError(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code));
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
