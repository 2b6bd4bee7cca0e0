// Stand-in for the stats server: keeps the analytics events it is sent. Part of the API server
// stand-in (ApiServer).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;

final class StatMethods {
    private StatMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("stats.trackEvents", r -> {
            JSONArray events;
            try {
                events = new JSONArray(r.str("events") == null ? "" : r.str("events"));
            } catch (JSONException e) {
                throw ApiServer.ApiError.badParam("events");
            }
            JSONArray kept = s.state.optJSONArray("stats_events");
            if (kept == null) s.state.put("stats_events", kept = new JSONArray());
            for (int i = 0; i < events.length(); i++) kept.put(events.get(i));
            return 1;
        });
    }
}
