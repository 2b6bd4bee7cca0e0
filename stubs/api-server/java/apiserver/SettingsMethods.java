// Account settings methods of the API server's stand-in: push notification switches.
package apiserver;

import org.json.JSONObject;

final class SettingsMethods {
    private static final String[] PUSH_KEYS = {"msg", "chat"};

    private SettingsMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("account.setPushSettings", r -> setPushSettings(s, r));
        s.methods.put("account.getPushSettings", r -> pushSettings(s, r));
    }

    /** The user's switches, "on" unless set. */
    private static JSONObject pushSettings(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject stored = s.state.optJSONObject("push_settings");
        JSONObject mine = stored == null ? null : stored.optJSONObject(String.valueOf(r.userId));
        JSONObject result = new JSONObject();
        for (String key : PUSH_KEYS) result.put(key, mine == null ? "on" : mine.optString(key, "on"));
        return result;
    }

    private static Object setPushSettings(ApiServer s, ApiServer.Request r) throws Exception {
        String key = r.str("key");
        String value = r.str("value");
        if (key == null || !java.util.Arrays.asList(PUSH_KEYS).contains(key)) throw ApiServer.ApiError.badParam("key");
        if (!"on".equals(value) && !"off".equals(value)) throw ApiServer.ApiError.badParam("value");
        if (!s.state.has("push_settings")) s.state.put("push_settings", new JSONObject());
        JSONObject all = s.state.getJSONObject("push_settings");
        if (!all.has(String.valueOf(r.userId))) all.put(String.valueOf(r.userId), new JSONObject());
        all.getJSONObject(String.valueOf(r.userId)).put(key, value);
        return 1;
    }
}
