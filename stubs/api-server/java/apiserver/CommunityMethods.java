// Stand-in for the API server's community page methods (page fields, sections, addresses, search).
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the community page methods by filtering lists in the server's state object instead of
 * querying a backend. Most handlers keep the entries whose owner_id equals the one asked for and
 * pass them to ApiServer.page; a community's owner is its negated group_id, so group 5 matches
 * owner -5. The catalog always returns just two sections, "Communities" and "Managed", built from
 * each group's members and admins arrays. groups.getAddresses computes each distance itself with
 * the haversine formula on a 6371000 m sphere and rounds it to whole metres. It sorts copies, so
 * the stored addresses never gain a distance field.
 */
final class CommunityMethods {
    private CommunityMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("groups.getById", r -> {
            JSONObject g = s.group(r.requiredInt("group_id"));
            if (g == null) throw ApiServer.ApiError.badParam("group_id");
            JSONObject v = ApiServer.groupView(g).put("is_closed", g.optInt("is_closed")).put("description", g.optString("description"))
                    .put("members_count", g.getJSONArray("members").length())
                    .put("is_admin", isAdmin(g, r.userId) ? 1 : 0)
                    .put("addresses_count", PhotosMethods.list(s, "addresses").stream().filter(a -> a.optInt("group_id") == g.optInt("id")).count());
            if (g.has("cover")) v.put("cover", g.get("cover"));
            return new JSONArray().put(v);
        });
        s.methods.put("execute.getCommunityPhotosCounter", r -> {
            int owner = -r.requiredInt("group_id");
            List<JSONObject> albums = new ArrayList<>();
            int photos = 0;
            for (JSONObject a : PhotosMethods.list(s, "photo_albums")) {
                if (a.getInt("owner_id") != owner) continue;
                JSONObject v = PhotosMethods.albumView(s, a);
                albums.add(v);
                photos += v.getInt("size");
            }
            return new JSONObject().put("albums", ApiServer.page(albums, r)).put("photos_count", photos);
        });
        s.methods.put("audio.getAudiosAndPlaylists", r -> new JSONObject()
                .put("audios", ownerPage(s, r, "audios")).put("playlists", ownerPage(s, r, "playlists")));
        s.methods.put("board.getTopics", r -> {
            int owner = -r.requiredInt("group_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : PhotosMethods.list(s, "board_topics")) if (o.getInt("owner_id") == owner) out.add(o);
            return ApiServer.page(out, r);
        });
        for (String[] m : new String[][]{{"video.get", "videos"}, {"market.get", "goods"},
                {"articles.getOwnerPublished", "articles"}, {"narratives.getFromOwner", "narratives"},
                {"groups.getLinks", "group_links"}, {"groups.getChats", "group_chats"}}) {
            s.methods.put(m[0], r -> ownerPage(s, r, m[1]));
        }
        s.methods.put("narratives.markSeen", r -> {
            int owner = r.requiredInt("owner_id"), id = r.requiredInt("narrative_id");
            for (JSONObject n : PhotosMethods.list(s, "narratives")) {
                if (n.getInt("owner_id") == owner && n.getInt("id") == id) {
                    n.put("seen", true);
                    return 1;
                }
            }
            throw ApiServer.ApiError.badParam("narrative_id");
        });
        // A community's addresses, nearest first when the caller's location is given.
        s.methods.put("groups.getAddresses", r -> {
            int gid = r.requiredInt("group_id");
            if (s.group(gid) == null) throw ApiServer.ApiError.badParam("group_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : PhotosMethods.list(s, "addresses")) if (a.getInt("group_id") == gid) out.add(a);
            String ids = r.str("address_ids");
            if (ids != null) {
                List<JSONObject> byIds = new ArrayList<>();
                for (String id : ids.split(",")) {
                    for (JSONObject a : out) if (String.valueOf(a.getInt("id")).equals(id.trim())) byIds.add(a);
                }
                out = byIds;
            }
            String lat = r.str("latitude"), lng = r.str("longitude");
            if (lat != null && lng != null) {
                double la, lo;
                try {
                    la = Double.parseDouble(lat);
                    lo = Double.parseDouble(lng);
                } catch (NumberFormatException e) {
                    throw ApiServer.ApiError.badParam("latitude");
                }
                List<JSONObject> sorted = new ArrayList<>();
                for (JSONObject a : out) {
                    double d = distance(la, lo, a.getDouble("latitude"), a.getDouble("longitude"));
                    sorted.add(new JSONObject(a.toString()).put("distance", Math.round(d)));
                }
                sorted.sort(Comparator.comparingDouble(a -> a.optDouble("distance")));
                out = sorted;
            }
            return ApiServer.page(out, r);
        });
        // The communities catalog of a user: the ones they belong to, then the ones they manage.
        s.methods.put("catalog.getGroups", r -> {
            int user = r.intParam("user_id", r.userId, Integer.MIN_VALUE, Integer.MAX_VALUE);
            if (ApiServer.byId(s.state.getJSONArray("users"), user) == null) throw ApiServer.ApiError.badParam("user_id");
            JSONArray member = new JSONArray(), managed = new JSONArray();
            JSONArray groups = s.state.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                JSONArray members = g.getJSONArray("members");
                for (int j = 0; j < members.length(); j++) if (members.getInt(j) == user) member.put(ApiServer.groupView(g));
                if (isAdmin(g, user)) managed.put(ApiServer.groupView(g));
            }
            return new JSONObject().put("sections", new JSONArray()
                    .put(new JSONObject().put("title", "Communities").put("items", member))
                    .put(new JSONObject().put("title", "Managed").put("items", managed)));
        });
        s.methods.put("groups.search", r -> {
            String q = r.str("q");
            if (q == null) throw ApiServer.ApiError.badParam("q");
            List<JSONObject> out = new ArrayList<>();
            JSONArray groups = s.state.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                if (g.getString("name").toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) out.add(ApiServer.groupView(g));
            }
            return ApiServer.page(out, r);
        });
    }

    static boolean isAdmin(JSONObject g, int user) throws Exception {
        JSONArray admins = g.optJSONArray("admins");
        for (int i = 0; admins != null && i < admins.length(); i++) if (admins.getInt(i) == user) return true;
        return false;
    }

    private static JSONObject ownerPage(ApiServer s, ApiServer.Request r, String key) throws Exception {
        int owner = r.requiredInt("owner_id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : PhotosMethods.list(s, key)) if (o.getInt("owner_id") == owner) out.add(o);
        return ApiServer.page(out, r);
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
