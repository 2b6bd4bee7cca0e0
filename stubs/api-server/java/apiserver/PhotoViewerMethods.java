// Stand-in for the API server's photo tags as the photo viewer reads them: the users and the goods marked on a photo.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User tags whose user is not found and goods tags whose good is not found are skipped. Both kinds
 * go into one list, with user tags first.
 */
final class PhotoViewerMethods {
    private PhotoViewerMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("photos.getTags", r -> {
            JSONObject p = ApiServer.byId(s.state.getJSONArray("photos"), r.requiredInt("photo_id"));
            if (p == null || p.getInt("owner_id") != r.requiredInt("owner_id")) throw ApiServer.ApiError.badParam("photo_id");
            JSONArray out = new JSONArray();
            for (JSONObject t : list(p, "tags")) {
                JSONObject u = ApiServer.byId(s.state.getJSONArray("users"), t.getInt("user_id"));
                if (u == null) continue;
                out.put(new JSONObject().put("id", t.getInt("tag_id")).put("x", t.optDouble("x", 0)).put("y", t.optDouble("y", 0))
                        .put("title", u.getString("first_name") + " " + u.getString("last_name")));
            }
            for (JSONObject t : list(p, "goods_tags")) {
                JSONObject good = ApiServer.byId(s.state.getJSONArray("goods"), t.getInt("good_id"));
                if (good == null) continue;
                out.put(new JSONObject().put("id", t.getInt("id")).put("x", t.getDouble("x")).put("y", t.getDouble("y"))
                        .put("title", good.getString("title")).put("product", new JSONObject()
                                .put("price", Long.parseLong(good.get("price").toString())).put("currency", good.getString("currency"))));
            }
            return out;
        });
    }

    private static java.util.List<JSONObject> list(JSONObject o, String key) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }
}
