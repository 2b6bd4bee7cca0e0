// Stand-in API methods of the web app screens: account email, password and logout, phone
// verification for access restore, user search by login, and a game's user lookup and orders
// (the billing stand-in).
package apiserver;

import java.security.SecureRandom;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

final class WebAppMethods {
    private static final SecureRandom RANDOM = new SecureRandom();

    private WebAppMethods() {
    }

    private static JSONObject accounts(ApiServer s) throws org.json.JSONException {
        return s.state.getJSONObject("webapp_accounts");
    }

    private static JSONObject account(ApiServer s, int userId) throws Exception {
        JSONObject a = accounts(s).optJSONObject(String.valueOf(userId));
        if (a == null) throw ApiServer.ApiError.denied("no account data");
        return a;
    }

    static void register(ApiServer s) {
        s.methods.put("account.getEmail", r -> {
            int appId = r.intParam("app_id", 0, 0, Integer.MAX_VALUE);
            JSONObject a = account(s, r.userId);
            String email = a.getString("email");
            return new JSONObject().put("email", email)
                .put("sign", Integer.toHexString((appId + ":" + r.userId + ":" + email).hashCode()));
        });
        s.methods.put("account.changePassword", r -> {
            String oldPassword = r.str("old_password");
            String newPassword = r.str("new_password");
            if (newPassword == null || newPassword.length() < 6) throw ApiServer.ApiError.badParam("new_password");
            JSONObject a = account(s, r.userId);
            if (!a.getString("password").equals(oldPassword)) throw new ApiServer.ApiError(1120, "Wrong old password");
            a.put("password", newPassword);
            return 1;
        });
        s.methods.put("auth.logout", r -> {
            ApiServer.byId(s.state.getJSONArray("users"), r.userId).put("token", "");
            return 1;
        });
        s.methods.put("auth.validatePhone", r -> {
            String phone = r.str("phone");
            if (phone == null || !phone.matches("\\+?[0-9]{10,15}")) throw ApiServer.ApiError.badParam("phone");
            String sid = UUID.randomUUID().toString();
            // The code is only stored under phone_validations and is never sent to the phone,
            // unlike a real phone validation, which delivers the code to that number.
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            s.state.getJSONObject("phone_validations").put(sid, new JSONObject().put("phone", phone).put("code", code));
            return new JSONObject().put("sid", sid);
        });
        s.methods.put("auth.validatePhoneConfirm", r -> {
            String sid = r.str("sid");
            JSONObject v = sid == null ? null : s.state.getJSONObject("phone_validations").optJSONObject(sid);
            if (v == null) throw ApiServer.ApiError.badParam("sid");
            if (!v.getString("code").equals(r.str("code"))) throw new ApiServer.ApiError(1110, "Incorrect code");
            s.state.getJSONObject("phone_validations").remove(sid);
            return new JSONObject().put("validate_session", sid).put("validate_token", UUID.randomUUID().toString());
        });
        s.methods.put("users.searchByLogin", r -> {
            String q = r.str("q");
            if (q == null) throw ApiServer.ApiError.badParam("q");
            JSONArray users = s.state.getJSONArray("users");
            JSONArray items = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                JSONObject a = accounts(s).optJSONObject(String.valueOf(u.getInt("id")));
                String name = u.optString("first_name") + " " + u.optString("last_name");
                boolean login = a != null && (q.equals(a.optString("phone")) || q.equalsIgnoreCase(a.optString("email")));
                if (login || name.toLowerCase().contains(q.toLowerCase())) {
                    items.put(new JSONObject().put("id", u.getInt("id")).put("first_name", u.optString("first_name"))
                        .put("last_name", u.optString("last_name")).put("photo_100", u.optString("photo_100"))
                        .put("home_town", a == null ? "" : a.optString("home_town")));
                }
            }
            return new JSONObject().put("count", items.length()).put("items", items);
        });
        s.methods.put("apps.getWithUser", r -> {
            JSONObject user = ApiServer.byId(s.state.getJSONArray("users"), r.requiredInt("user_id"));
            if (user == null) throw ApiServer.ApiError.badParam("user_id");
            return new JSONObject().put("app", gameApp(s, r)).put("user", new JSONObject().put("id", user.getInt("id"))
                .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                .put("photo_100", user.optString("photo_100")));
        });
        // The billing stand-in: an order is placed as processing; asked again, it is charged only if
        // marked paid (which nothing but a test does), else declined.
        s.methods.put("orders.buyItem", r -> {
            int appId = gameApp(s, r).getInt("id");
            JSONObject orders = s.state.getJSONObject("game_orders");
            int orderId = r.intParam("order_id", 0, 0, Integer.MAX_VALUE);
            JSONObject order;
            if (orderId == 0) {
                String item = r.str("item");
                if (item == null || item.isEmpty()) throw ApiServer.ApiError.badParam("item");
                orderId = orders.getInt("next_id");
                orders.put("next_id", orderId + 1);
                order = new JSONObject().put("id", orderId).put("app_id", appId).put("user_id", r.userId).put("item", item)
                    .put("item_name", r.str("item_name") == null ? "" : r.str("item_name")).put("status", "processing").put("paid", false);
                orders.getJSONObject("orders").put(String.valueOf(orderId), order);
            } else {
                order = orders.getJSONObject("orders").optJSONObject(String.valueOf(orderId));
                if (order == null || order.getInt("user_id") != r.userId || order.getInt("app_id") != appId) throw ApiServer.ApiError.badParam("order_id");
                if ("processing".equals(order.getString("status"))) order.put("status", order.getBoolean("paid") ? "charged" : "declined");
            }
            return new JSONObject().put("id", orderId).put("status", order.getString("status"));
        });
    }

    private static JSONObject gameApp(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject app = ApiServer.byId(s.state.getJSONObject("games").getJSONArray("apps"), r.requiredInt("app_id"));
        if (app == null) throw ApiServer.ApiError.badParam("app_id");
        return app;
    }
}
