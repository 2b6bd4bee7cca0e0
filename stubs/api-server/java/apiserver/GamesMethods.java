// Games methods of the API server's stand-in: the games page, app catalogs and leaderboards.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class GamesMethods {
    private final ApiServer s;

    private GamesMethods(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) {
        GamesMethods m = new GamesMethods(s);
        s.methods.put("apps.getGamesPage", m::gamesPage);
        s.methods.put("apps.getCatalog", m::catalog);
        s.methods.put("apps.getLeaderboard", m::leaderboard);
        s.methods.put("apps.sendRequest", m::sendRequest);
    }

    private JSONObject games() throws Exception {
        return s.state.getJSONObject("games");
    }

    private JSONObject app(int id) throws Exception {
        return ApiServer.byId(games().getJSONArray("apps"), id);
    }

    private JSONArray apps(JSONArray ids) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject a = app(ids.getInt(i));
            if (a != null) result.put(a);
        }
        return result;
    }

    private JSONArray installed(int userId) throws Exception {
        JSONObject all = games().optJSONObject("installed");
        return apps(all == null ? null : all.optJSONArray(String.valueOf(userId)));
    }

    private Object gamesPage(ApiServer.Request r) throws Exception {
        JSONObject g = games();
        JSONArray requests = new JSONArray();
        JSONArray all = g.getJSONArray("requests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject q = all.getJSONObject(i);
            if (q.getInt("to_id") != r.userId) continue;
            JSONObject from = ApiServer.byId(s.state.getJSONArray("users"), q.getInt("from_id"));
            JSONObject a = app(q.getInt("app_id"));
            requests.put(new JSONObject().put("id", q.getInt("id")).put("time", q.getInt("time"))
                    .put("from_name", from == null ? "" : from.getString("first_name") + " " + from.getString("last_name"))
                    .put("app_title", a == null ? "" : a.getString("title")).put("from_friend", isFriend(r.userId, q.getInt("from_id"))));
        }
        JSONObject catalogs = new JSONObject();
        JSONArray genres = g.getJSONArray("genres");
        for (int i = 0; i < genres.length(); i++) {
            JSONObject genre = genres.getJSONObject(i);
            catalogs.put(String.valueOf(genre.getInt("id")), apps(genre.getJSONArray("apps")));
        }
        return new JSONObject().put("feed", g.getJSONArray("feed")).put("banners", g.getJSONArray("banners"))
                .put("achievement", g.opt("achievement")).put("recommended", apps(g.getJSONArray("recommended")))
                .put("installed", installed(r.userId)).put("apps", g.getJSONArray("apps")).put("requests", requests)
                .put("genres", genres).put("catalogs", catalogs);
    }

    /** An invite of the game from the current user to each of the friends named. */
    private Object sendRequest(ApiServer.Request r) throws Exception {
        int appId = r.requiredInt("app_id");
        String ids = r.str("user_ids");
        if (app(appId) == null) throw ApiServer.ApiError.badParam("app_id");
        if (ids == null || !"invite".equals(r.str("type"))) throw ApiServer.ApiError.badParam(ids == null ? "user_ids" : "type");
        JSONArray requests = games().getJSONArray("requests");
        for (String id : ids.split(",")) {
            int to = Integer.parseInt(id.trim());
            if (!isFriend(r.userId, to)) throw ApiServer.ApiError.denied("only friends can be invited");
            requests.put(new JSONObject().put("id", requests.length() + 1).put("from_id", r.userId).put("to_id", to)
                    .put("app_id", appId).put("time", System.currentTimeMillis() / 1000));
        }
        return 1;
    }

    private boolean isFriend(int a, int b) throws Exception {
        JSONObject friends = s.state.optJSONObject("friends");
        JSONArray mine = friends == null ? null : friends.optJSONArray(String.valueOf(a));
        for (int i = 0; mine != null && i < mine.length(); i++) if (mine.getInt(i) == b) return true;
        return false;
    }

    private Object catalog(ApiServer.Request r) throws Exception {
        String filter = r.str("filter");
        JSONArray list;
        if ("installed".equals(filter)) {
            list = installed(r.userId);
        } else if ("recommended".equals(filter)) {
            list = apps(games().getJSONArray("recommended"));
        } else if ("genre".equals(filter)) {
            JSONObject genre = ApiServer.byId(games().getJSONArray("genres"), r.requiredInt("genre_id"));
            if (genre == null) throw ApiServer.ApiError.badParam("genre_id");
            list = apps(genre.getJSONArray("apps"));
        } else {
            throw ApiServer.ApiError.badParam("filter");
        }
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) items.add(list.getJSONObject(i));
        return ApiServer.page(items, r);
    }

    private Object leaderboard(ApiServer.Request r) throws Exception {
        JSONObject a = app(r.requiredInt("app_id"));
        if (a == null) throw ApiServer.ApiError.badParam("app_id");
        JSONObject scores = games().getJSONObject("scores").optJSONObject(String.valueOf(a.getInt("id")));
        List<int[]> players = new ArrayList<>();
        for (java.util.Iterator<String> it = scores == null ? java.util.Collections.emptyIterator() : scores.keys(); it.hasNext(); ) {
            String uid = it.next();
            players.add(new int[]{Integer.parseInt(uid), scores.getInt(uid)});
        }
        players.sort((x, y) -> y[1] - x[1]);
        JSONArray items = new JSONArray();
        JSONArray profiles = new JSONArray();
        int score = 0;
        int position = 0;
        for (int i = 0; i < players.size(); i++) {
            int uid = players.get(i)[0];
            items.put(new JSONObject().put("user_id", uid).put("score", players.get(i)[1]).put("place", i + 1)
                    .put("multiplayer", a.optInt("leaderboard_type") == 3));
            JSONObject u = ApiServer.byId(s.state.getJSONArray("users"), uid);
            if (u != null) profiles.put(new JSONObject().put("id", uid).put("first_name", u.getString("first_name"))
                    .put("last_name", u.getString("last_name")).put("photo_100", u.optString("photo_100", "")));
            if (uid == r.userId) {
                score = players.get(i)[1];
                position = i + 1;
            }
        }
        return new JSONObject().put("app", a).put("items", items).put("profiles", profiles).put("score", score).put("user_position", position);
    }
}
