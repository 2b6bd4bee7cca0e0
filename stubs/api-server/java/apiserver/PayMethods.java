// Stand-in API methods of the Pay balance: reading it, and a top-up that changes it and tells the
// user's "pay_balance_<user id>" queue.
package apiserver;

import org.json.JSONObject;

/**
 * A user's account is created on first access with a zero balance in euros, inside the existing
 * "pay_accounts" state object.
 */
final class PayMethods {
    private PayMethods() {
    }

    private static JSONObject account(ApiServer s, int userId) throws Exception {
        JSONObject all = s.state.getJSONObject("pay_accounts");
        String key = String.valueOf(userId);
        if (!all.has(key)) all.put(key, new JSONObject().put("balance", 0).put("currency", "EUR"));
        return all.getJSONObject(key);
    }

    static void register(ApiServer s) {
        s.methods.put("pay.getBalance", r -> {
            JSONObject a = account(s, r.userId);
            return new JSONObject().put("title", "Pay").put("status", "active").put("currency", a.getString("currency")).put("balance", a.getLong("balance"));
        });
        s.methods.put("pay.topUp", r -> {
            int amount = r.requiredInt("amount");
            if (amount <= 0) throw ApiServer.ApiError.badParam("amount");
            JSONObject a = account(s, r.userId);
            long balance = a.getLong("balance") + amount;
            a.put("balance", balance);
            QueueMethods.publish(s, "pay_balance_" + r.userId, new JSONObject().put("balance", balance));
            return balance;
        });
    }
}
