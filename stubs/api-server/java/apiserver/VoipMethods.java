// Stand-in API methods of calls: allocating a call and carrying the peers' signalling messages.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class VoipMethods {
    private VoipMethods() {
    }

    private static JSONArray queue(ApiServer s, int userId) throws Exception {
        JSONObject queues = s.state.getJSONObject("voip_queues");
        String key = String.valueOf(userId);
        if (!queues.has(key)) queues.put(key, new JSONArray());
        return queues.getJSONArray(key);
    }

    static void register(ApiServer s) {
        s.methods.put("voip.allocateCall", r -> {
            int peerId = r.requiredInt("peer_id");
            if (peerId == r.userId || ApiServer.byId(s.state.getJSONArray("users"), peerId) == null) throw ApiServer.ApiError.badParam("peer_id");
            JSONObject voip = s.state.getJSONObject("voip");
            int callId = voip.getInt("next_call_id");
            voip.put("next_call_id", callId + 1);
            return new JSONObject().put("call_id", callId).put("peer_id", peerId).put("video", r.intParam("video", 0, 0, 1) == 1);
        });
        s.methods.put("voip.sendMessage", r -> {
            int peerId = r.requiredInt("peer_id");
            if (ApiServer.byId(s.state.getJSONArray("users"), peerId) == null) throw ApiServer.ApiError.badParam("peer_id");
            String payload = r.str("payload");
            if (payload == null) throw ApiServer.ApiError.badParam("payload");
            new JSONObject(payload);
            JSONObject voip = s.state.getJSONObject("voip");
            int id = voip.getInt("next_message_id");
            voip.put("next_message_id", id + 1);
            queue(s, peerId).put(new JSONObject().put("id", id).put("from_id", r.userId).put("payload", payload));
            return id;
        });
        s.methods.put("voip.poll", r -> {
            int ts = r.intParam("ts", 0, 0, Integer.MAX_VALUE);
            JSONArray all = queue(s, r.userId);
            JSONArray messages = new JSONArray();
            int last = ts;
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getInt("id") > ts) {
                    messages.put(m);
                    last = Math.max(last, m.getInt("id"));
                }
            }
            return new JSONObject().put("ts", last).put("messages", messages);
        });
    }
}
