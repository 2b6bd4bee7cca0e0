// Gift methods of the API server's stand-in: received gifts, the catalog, sending and deleting.
// Sending costs the gift's price per recipient from the sender's balance ("gift_balances", none
// by default), so it fails until something puts gifts on the balance.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each handler reads and changes the shared JSON state of the ApiServer it is registered on:
 * received gifts live in "gifts_received", which is created empty on first use, and the catalog
 * lives in "gift_catalog". getCatalog works on copies of the catalog items, but send lowers
 * "gifts_left" on the stored item itself, so later catalog calls drop an item once it reaches
 * zero. A newly received gift gets the highest existing id plus one. get lists gifts newest added
 * first and hides the sender when privacy is 2, unless the caller is the one who sent the gift.
 */
final class GiftsMethods {
    private final ApiServer s;

    private GiftsMethods(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) {
        GiftsMethods m = new GiftsMethods(s);
        s.methods.put("gifts.get", m::get);
        s.methods.put("gifts.delete", m::delete);
        s.methods.put("gifts.getCatalog", m::getCatalog);
        s.methods.put("gifts.send", m::send);
    }

    private JSONArray received() throws Exception {
        if (!s.state.has("gifts_received")) s.state.put("gifts_received", new JSONArray());
        return s.state.getJSONArray("gifts_received");
    }

    private JSONObject user(int id) throws Exception {
        return ApiServer.byId(s.state.getJSONArray("users"), id);
    }

    /** The catalog item of the gift, or null. */
    private JSONObject catalogItem(int giftId) throws Exception {
        JSONArray categories = s.state.getJSONArray("gift_catalog");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray items = categories.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).getJSONObject("gift").getInt("id") == giftId) return items.getJSONObject(j);
            }
        }
        return null;
    }

    private boolean wasSent(int fromId, int toId, int giftId) throws Exception {
        JSONArray all = received();
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if ((fromId == 0 || g.getInt("from_id") == fromId) && g.getInt("user_id") == toId && g.getInt("gift_id") == giftId) return true;
        }
        return false;
    }

    private int balance(int userId) throws Exception {
        JSONObject balances = s.state.optJSONObject("gift_balances");
        return balances == null ? 0 : balances.optInt(String.valueOf(userId), 0);
    }

    private Object get(ApiServer.Request r) throws Exception {
        int userId = r.intParam("user_id", r.userId, Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (user(userId) == null) throw ApiServer.ApiError.badParam("user_id");
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = received();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject g = all.getJSONObject(i);
            if (g.getInt("user_id") != userId) continue;
            int privacy = g.optInt("privacy");
            boolean mine = userId == r.userId;
            boolean showSender = privacy != 2 || g.getInt("from_id") == r.userId;
            JSONObject item = new JSONObject().put("id", g.getInt("id")).put("date", g.getLong("date"))
                    .put("privacy", privacy).put("message", mine || privacy == 0 ? g.optString("message") : "")
                    .put("from_id", showSender ? g.getInt("from_id") : 0);
            JSONObject cat = catalogItem(g.getInt("gift_id"));
            if (cat != null) item.put("gift", cat.getJSONObject("gift"));
            JSONObject from = showSender ? user(g.getInt("from_id")) : null;
            if (from != null) {
                item.put("from_user", new JSONObject().put("id", from.getInt("id")).put("first_name", from.getString("first_name"))
                        .put("last_name", from.getString("last_name")).put("photo_100", from.optString("photo_100", ""))
                        .put("can_see_gifts", true));
            }
            items.add(item);
        }
        return ApiServer.page(items, r);
    }

    private Object delete(ApiServer.Request r) throws Exception {
        int id = r.requiredInt("id");
        JSONArray all = received();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") != id) continue;
            if (all.getJSONObject(i).getInt("user_id") != r.userId) throw ApiServer.ApiError.denied("not your gift");
            all.remove(i);
            return 1;
        }
        throw ApiServer.ApiError.badParam("id");
    }

    private Object getCatalog(ApiServer.Request r) throws Exception {
        int userId = r.intParam("user_id", 0, 0, Integer.MAX_VALUE);
        JSONArray categories = new JSONArray();
        JSONArray source = s.state.getJSONArray("gift_catalog");
        for (int i = 0; i < source.length(); i++) {
            JSONObject c = source.getJSONObject(i);
            JSONArray items = new JSONArray();
            for (int j = 0; j < c.getJSONArray("items").length(); j++) {
                JSONObject item = new JSONObject(c.getJSONArray("items").getJSONObject(j).toString());
                if (item.has("gifts_left") && item.getInt("gifts_left") <= 0) continue;
                int giftId = item.getJSONObject("gift").getInt("id");
                item.put("disabled", userId != 0 && item.optBoolean("is_limited") && wasSent(r.userId, userId, giftId));
                item.put("owned", userId != 0 && item.optBoolean("unique") && wasSent(0, userId, giftId));
                items.put(item);
            }
            categories.put(new JSONObject().put("name", c.getString("name")).put("title", c.getString("title")).put("items", items));
        }
        return new JSONObject().put("balance", balance(r.userId)).put("categories", categories)
                .put("notifications", s.state.optJSONArray("gift_notifications") == null ? new JSONArray() : s.state.getJSONArray("gift_notifications"));
    }

    private Object send(ApiServer.Request r) throws Exception {
        int giftId = r.requiredInt("gift_id");
        String ids = r.str("user_ids");
        if (ids == null) throw ApiServer.ApiError.badParam("user_ids");
        List<Integer> to = new ArrayList<>();
        for (String part : ids.split(",")) {
            try {
                to.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw ApiServer.ApiError.badParam("user_ids");
            }
            if (user(to.get(to.size() - 1)) == null) throw ApiServer.ApiError.badParam("user_ids");
        }
        int privacy = r.intParam("privacy", 0, 0, 2);
        JSONObject item = catalogItem(giftId);
        if (item == null) throw ApiServer.ApiError.badParam("gift_id");
        for (int id : to) {
            if (item.optBoolean("is_limited") && wasSent(r.userId, id, giftId)) throw ApiServer.ApiError.denied("gift already sent to " + id);
            if (item.optBoolean("unique") && wasSent(0, id, giftId)) throw ApiServer.ApiError.denied("user " + id + " already has this gift");
        }
        if (item.has("gifts_left") && item.getInt("gifts_left") < to.size()) throw ApiServer.ApiError.denied("not enough gifts left");
        int cost = item.getInt("price") * to.size();
        int balance = balance(r.userId);
        if (balance < cost) throw ApiServer.ApiError.denied("not enough gifts on the balance");
        if (!s.state.has("gift_balances")) s.state.put("gift_balances", new JSONObject());
        s.state.getJSONObject("gift_balances").put(String.valueOf(r.userId), balance - cost);
        if (item.has("gifts_left")) item.put("gifts_left", item.getInt("gifts_left") - to.size());
        JSONArray all = received();
        int nextId = 1;
        for (int i = 0; i < all.length(); i++) nextId = Math.max(nextId, all.getJSONObject(i).getInt("id") + 1);
        for (int id : to) {
            all.put(new JSONObject().put("id", nextId++).put("user_id", id).put("from_id", r.userId).put("gift_id", giftId)
                    .put("date", System.currentTimeMillis() / 1000).put("message", r.str("message") == null ? "" : r.str("message"))
                    .put("privacy", privacy));
        }
        return new JSONObject().put("balance", balance - cost);
    }
}
