// Stand-in for the API server's photo methods (albums, photos, tags, upload), on the in-memory state.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handlers share the state arrays "photo_albums" and "photos" through the helpers at the bottom.
 * An upload takes three calls in order. photos.getUploadServer gives a URL for photos.upload,
 * which stores the decoded size under a random hash in "photo_uploads". photos.save then consumes
 * that hash for the same album and user and adds the photo with the next free id.
 * photos.confirmTag checks the photo's own tags first and falls back to any handler registered
 * before it, so registration order matters. Changing an album requires owning it, or being an
 * admin of the owning community, which a negative owner id denotes.
 */
final class PhotosMethods {
    private PhotosMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("photos.getAlbums", r -> {
            int owner = r.intParam("owner_id", r.userId, Integer.MIN_VALUE, Integer.MAX_VALUE);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : list(s, "photo_albums")) {
                if (a.getInt("owner_id") == owner) out.add(albumView(s, a));
            }
            return ApiServer.page(out, r);
        });
        s.methods.put("photos.get", r -> {
            JSONObject album = album(s, r.requiredInt("album_id"));
            if (album.getInt("owner_id") != r.intParam("owner_id", r.userId, Integer.MIN_VALUE, Integer.MAX_VALUE)) {
                throw ApiServer.ApiError.badParam("owner_id");
            }
            List<JSONObject> out = photosOf(s, album.getInt("id"));
            if (r.intParam("rev", 0, 0, 1) == 1) java.util.Collections.reverse(out);
            return ApiServer.page(out, r);
        });
        s.methods.put("photos.getUserPhotos", r -> {
            int user = r.intParam("user_id", r.userId, Integer.MIN_VALUE, Integer.MAX_VALUE);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : list(s, "photos")) {
                if (tagOf(p, user) != null) out.add(photoView(p, null));
            }
            return ApiServer.page(out, r);
        });
        s.methods.put("photos.getNewTags", r -> {
            List<JSONObject> out = new ArrayList<>();
            JSONArray profiles = new JSONArray();
            List<Integer> placers = new ArrayList<>();
            for (JSONObject p : list(s, "photos")) {
                JSONObject tag = tagOf(p, r.userId);
                if (tag == null || tag.optBoolean("confirmed")) continue;
                out.add(photoView(p, tag));
                int placer = tag.getInt("placer_id");
                JSONObject u = ApiServer.byId(s.state.getJSONArray("users"), placer);
                if (u != null && !placers.contains(placer)) {
                    placers.add(placer);
                    profiles.put(new JSONObject().put("id", placer).put("first_name", u.getString("first_name"))
                            .put("last_name", u.getString("last_name")));
                }
            }
            return ApiServer.page(out, r).put("profiles", profiles);
        });
        ApiServer.Method otherTags = s.methods.get("photos.confirmTag");
        s.methods.put("photos.confirmTag", r -> {
            JSONObject p = ApiServer.byId(s.state.getJSONArray("photos"), r.requiredInt("photo_id"));
            JSONObject tag = p == null ? null : tagOf(p, r.userId);
            if ((tag == null || tag.getInt("tag_id") != r.requiredInt("tag_id")) && otherTags != null) return otherTags.call(r);
            if (tag == null || tag.getInt("tag_id") != r.requiredInt("tag_id")) throw ApiServer.ApiError.badParam("tag_id");
            tag.put("confirmed", true);
            return 1;
        });
        s.methods.put("photos.editAlbum", r -> {
            JSONObject album = ownAlbum(s, r);
            String title = r.str("title");
            if (title == null) throw ApiServer.ApiError.badParam("title");
            album.put("title", title).put("description", r.params.getOrDefault("description", ""));
            return 1;
        });
        s.methods.put("photos.deleteAlbum", r -> {
            JSONObject album = ownAlbum(s, r);
            remove(s, "photo_albums", a -> a.getInt("id") == album.getInt("id"));
            remove(s, "photos", p -> p.getInt("album_id") == album.getInt("id"));
            return 1;
        });
        s.methods.put("photos.getUploadServer", r -> {
            JSONObject album = ownAlbum(s, r);
            return new JSONObject().put("upload_url", s.getUrl() + "/method/photos.upload?album_id=" + album.getInt("id")
                    + "&access_token=" + r.str("access_token"));
        });
        // The upload server: takes the file (base64 "photo") and answers what photos.save needs.
        s.methods.put("photos.upload", r -> {
            String photo = r.str("photo");
            if (photo == null) throw ApiServer.ApiError.badParam("photo");
            String hash = UUID.randomUUID().toString();
            JSONObject uploads = s.state.optJSONObject("photo_uploads");
            if (uploads == null) s.state.put("photo_uploads", uploads = new JSONObject());
            uploads.put(hash, new JSONObject().put("album_id", r.requiredInt("album_id")).put("user_id", r.userId)
                    .put("bytes", java.util.Base64.getDecoder().decode(photo).length));
            return new JSONObject().put("server", 1).put("hash", hash)
                    .put("photos_list", new JSONArray().put(new JSONObject().put("photo", hash)).toString());
        });
        s.methods.put("photos.save", r -> {
            JSONObject album = ownAlbum(s, r);
            JSONObject uploads = s.state.optJSONObject("photo_uploads");
            JSONObject upload = uploads == null || r.str("hash") == null ? null : uploads.optJSONObject(r.str("hash"));
            if (upload == null || upload.getInt("album_id") != album.getInt("id") || upload.getInt("user_id") != r.userId) {
                throw ApiServer.ApiError.badParam("hash");
            }
            uploads.remove(r.str("hash"));
            int id = 1;
            for (JSONObject p : list(s, "photos")) id = Math.max(id, p.getInt("id") + 1);
            JSONObject p = new JSONObject().put("id", id).put("owner_id", album.getInt("owner_id"))
                    .put("album_id", album.getInt("id")).put("text", r.params.getOrDefault("caption", "")).put("url", "");
            s.state.getJSONArray("photos").put(p);
            return new JSONArray().put(photoView(p, null));
        });
    }

    interface Test {
        boolean test(JSONObject o) throws Exception;
    }

    static List<JSONObject> list(ApiServer s, String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = s.state.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static void remove(ApiServer s, String key, Test t) throws Exception {
        JSONArray kept = new JSONArray();
        for (JSONObject o : list(s, key)) if (!t.test(o)) kept.put(o);
        s.state.put(key, kept);
    }

    static JSONObject album(ApiServer s, int id) throws Exception {
        JSONObject a = ApiServer.byId(s.state.getJSONArray("photo_albums"), id);
        if (a == null) throw ApiServer.ApiError.badParam("album_id");
        return a;
    }

    /** The album named by album_id, which the current user owns or whose community they administer. */
    static JSONObject ownAlbum(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject a = album(s, r.requiredInt("album_id"));
        int owner = a.getInt("owner_id");
        JSONObject g = owner < 0 ? s.group(-owner) : null;
        JSONArray admins = g == null ? null : g.optJSONArray("admins");
        boolean admin = false;
        for (int i = 0; admins != null && i < admins.length(); i++) admin |= admins.getInt(i) == r.userId;
        if (owner != r.userId && !admin) throw ApiServer.ApiError.denied("not the album's owner");
        return a;
    }

    static List<JSONObject> photosOf(ApiServer s, int albumId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list(s, "photos")) if (p.getInt("album_id") == albumId) out.add(photoView(p, null));
        return out;
    }

    static JSONObject albumView(ApiServer s, JSONObject a) throws Exception {
        return new JSONObject().put("id", a.getInt("id")).put("owner_id", a.getInt("owner_id"))
                .put("title", a.getString("title")).put("description", a.optString("description"))
                .put("size", photosOf(s, a.getInt("id")).size());
    }

    static JSONObject tagOf(JSONObject photo, int user) throws Exception {
        JSONArray tags = photo.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.getJSONObject(i).getInt("user_id") == user) return tags.getJSONObject(i);
        }
        return null;
    }

    static JSONObject photoView(JSONObject p, JSONObject tag) throws Exception {
        JSONObject v = new JSONObject().put("id", p.getInt("id")).put("owner_id", p.getInt("owner_id"))
                .put("album_id", p.getInt("album_id")).put("text", p.optString("text")).put("url", p.optString("url"));
        if (tag != null) v.put("tag_id", tag.getInt("tag_id")).put("placer_id", tag.getInt("placer_id"));
        return v;
    }
}
