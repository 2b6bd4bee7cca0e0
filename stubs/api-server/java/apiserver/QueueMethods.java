// Stand-in for the API server's event queues and their long-poll server. A user may subscribe to
// the queues named "<name>_<own id>"; each subscription gets a key; queue.check waits (releasing the
// state lock) until a queue has events after the given position, or the timeout passes.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QueueMethods {
    static final String LONG_POLL_SERVER = "queue-lp-1";
    private static final long MAX_WAIT_MS = 25_000;

    private QueueMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("queue.subscribe", r -> subscribe(s, r));
        s.methods.put("queue.unsubscribe", r -> unsubscribe(s, r));
        s.methods.put("queue.check", r -> check(s, r));
    }

    private static JSONObject map(ApiServer s, String key) throws JSONException {
        JSONObject map = s.state.optJSONObject(key);
        if (map == null) s.state.put(key, map = new JSONObject());
        return map;
    }

    private static JSONArray events(ApiServer s, String queueId) throws JSONException {
        JSONObject all = map(s, "queue_events");
        JSONArray events = all.optJSONArray(queueId);
        if (all.optJSONArray(queueId) == null) all.put(queueId, events = new JSONArray());
        return events;
    }

    /** Adds an event to a queue and wakes the checks waiting on it. Callers hold the state lock. */
    static void publish(ApiServer s, String queueId, JSONObject event) throws JSONException {
        events(s, queueId).put(event);
        s.state.notifyAll();
    }

    private static String[] queueIds(ApiServer.Request r) throws ApiServer.ApiError {
        String ids = r.str("queue_ids");
        if (ids == null) throw ApiServer.ApiError.badParam("queue_ids");
        return ids.split(",");
    }

    private static Object subscribe(ApiServer s, ApiServer.Request r) throws Exception {
        JSONArray queues = new JSONArray();
        JSONArray errors = new JSONArray();
        JSONObject keys = map(s, "queue_keys");
        for (String id : queueIds(r)) {
            if (!id.endsWith("_" + r.userId)) {
                errors.put(new JSONObject().put("queue_id", id).put("error_code", 15).put("error_msg", "Access denied: not your queue"));
                continue;
            }
            String key = r.userId + "-" + (keys.length() + 1) + "-" + id.hashCode();
            keys.put(key, id);
            queues.put(new JSONObject().put("queue_id", id).put("key", key).put("server", LONG_POLL_SERVER)
                    .put("ts", events(s, id).length()));
        }
        return new JSONObject().put("queues", queues).put("errors", errors);
    }

    private static Object unsubscribe(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject keys = map(s, "queue_keys");
        for (String id : queueIds(r)) {
            List<String> names = new ArrayList<>();
            keys.keys().forEachRemaining(names::add);
            for (String key : names) {
                if (key.startsWith(r.userId + "-") && keys.getString(key).equals(id)) keys.remove(key);
            }
        }
        return 1;
    }

    /** queues: [{queue_id, key, ts}]; per queue the events after ts (at most limit) and the new ts. */
    private static Object check(ApiServer s, ApiServer.Request r) throws Exception {
        if (!LONG_POLL_SERVER.equals(r.str("server"))) throw ApiServer.ApiError.badParam("server");
        JSONArray asked;
        try {
            asked = new JSONArray(r.str("queues") == null ? "" : r.str("queues"));
        } catch (JSONException e) {
            throw ApiServer.ApiError.badParam("queues");
        }
        long timeout = Math.min(r.intParam("timeout", 0, 0, Integer.MAX_VALUE), MAX_WAIT_MS);
        int limit = r.intParam("limit", 100, 1, Integer.MAX_VALUE);
        long end = System.currentTimeMillis() + timeout;
        JSONObject keys = map(s, "queue_keys");
        while (true) {
            JSONArray queues = new JSONArray();
            JSONArray errors = new JSONArray();
            boolean any = false;
            for (int i = 0; i < asked.length(); i++) {
                JSONObject q = asked.getJSONObject(i);
                String id = q.getString("queue_id");
                if (!id.equals(keys.optString(q.optString("key"), null))) {
                    errors.put(new JSONObject().put("queue_id", id).put("invalid", true).put("error_msg", "unknown key"));
                    continue;
                }
                JSONArray all = events(s, id);
                long ts = q.getLong("ts");
                if (ts > all.length()) {
                    errors.put(new JSONObject().put("queue_id", id).put("expired", true).put("error_msg", "ts is ahead of the queue"));
                    continue;
                }
                JSONArray fresh = new JSONArray();
                for (long j = ts; j < all.length() && fresh.length() < limit; j++) fresh.put(all.get((int) j));
                any |= fresh.length() > 0;
                queues.put(new JSONObject().put("queue_id", id).put("ts", ts + fresh.length()).put("events", fresh));
            }
            long left = end - System.currentTimeMillis();
            if (any || errors.length() > 0 || left <= 0) return new JSONObject().put("queues", queues).put("errors", errors);
            s.state.wait(left);
        }
    }
}
