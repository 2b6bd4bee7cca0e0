// Place search of the API server's stand-in: places by title, nearest to given coordinates first.
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * If either coordinate is given, both become required. With no coordinates, matches keep their
 * state order, and the title match ignores case.
 */
final class LocationMethods {
    private LocationMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("places.search", r -> search(s, r));
    }

    private static double coordinate(ApiServer.Request r, String name, double limit) throws ApiServer.ApiError {
        try {
            double v = Double.parseDouble(r.str(name));
            if (Math.abs(v) > limit) throw ApiServer.ApiError.badParam(name);
            return v;
        } catch (NumberFormatException e) {
            throw ApiServer.ApiError.badParam(name);
        }
    }

    private static Object search(ApiServer s, ApiServer.Request r) throws Exception {
        String q = r.str("q");
        boolean near = r.str("latitude") != null || r.str("longitude") != null;
        double lat = near ? coordinate(r, "latitude", 90) : 0;
        double lon = near ? coordinate(r, "longitude", 180) : 0;
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = s.state.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (q == null || p.getString("title").toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) found.add(p);
        }
        if (near) {
            found.sort(Comparator.comparingDouble(p -> Math.hypot(p.optDouble("latitude") - lat, p.optDouble("longitude") - lon)));
        }
        return ApiServer.page(found, r);
    }
}
