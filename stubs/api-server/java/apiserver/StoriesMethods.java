/*
 * Registers the stories handlers in the server's method table: the archive returns the caller's
 * stories newest first, save appends a story with the next free id and its type:value stickers,
 * messages.send checks a story attachment against the peer's own stories, and video.getAlbums
 * returns the caller's albums.
 */
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/** The stories part's methods: the story archive, new stories, replies to stories, stickers and places. */
final class StoriesMethods {
    private StoriesMethods() {
    }

    static void register(ApiServer s) {
        s.methods.put("stories.getArchive", r -> getArchive(s, r));
        s.methods.put("stories.save", r -> save(s, r));
        s.methods.put("messages.send", r -> send(s, r));
        s.methods.put("stickers.get", r -> ApiServer.page(list(s.state.getJSONArray("stickers")), r));
        s.methods.put("video.getAlbums", r -> videoAlbums(s, r));
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    /** The current user's stories, newest first. */
    private static Object getArchive(ApiServer s, ApiServer.Request r) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject story : list(s.state.getJSONArray("stories"))) {
            if (story.getInt("owner_id") == r.userId) mine.add(story);
        }
        mine.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        return ApiServer.page(mine, r);
    }

    private static Object save(ApiServer s, ApiServer.Request r) throws Exception {
        JSONArray stories = s.state.getJSONArray("stories");
        int id = 0;
        for (JSONObject story : list(stories)) id = Math.max(id, story.getInt("id"));
        JSONArray stickers = new JSONArray();
        String given = r.str("clickable_stickers");
        if (given != null) {
            for (String sticker : given.split(",")) {
                int colon = sticker.indexOf(':');
                if (colon <= 0 || colon == sticker.length() - 1) throw ApiServer.ApiError.badParam("clickable_stickers");
                stickers.put(new JSONObject().put("type", sticker.substring(0, colon)).put("value", sticker.substring(colon + 1)));
            }
        }
        JSONObject story = new JSONObject().put("id", id + 1).put("owner_id", r.userId)
                .put("date", System.currentTimeMillis() / 1000)
                .put("photo", new JSONObject().put("sizes", new JSONArray()))
                .put("width", r.intParam("width", 0, 0, 10000)).put("height", r.intParam("height", 0, 0, 10000))
                .put("clickable_stickers", stickers);
        stories.put(story);
        return story;
    }

    /** A message to a user; a story attachment must name one of that user's stories. */
    private static Object send(ApiServer s, ApiServer.Request r) throws Exception {
        int peerId = r.requiredInt("peer_id");
        if (ApiServer.byId(s.state.getJSONArray("users"), peerId) == null) throw ApiServer.ApiError.badParam("peer_id");
        String text = r.str("message");
        int stickerId = r.intParam("sticker_id", 0, 0, Integer.MAX_VALUE);
        String voice = r.str("audio_message");
        if ((text == null || text.isBlank()) && stickerId == 0 && (voice == null || voice.isEmpty())) throw ApiServer.ApiError.badParam("message");
        if (stickerId != 0 && ApiServer.byId(s.state.getJSONArray("stickers"), stickerId) == null) {
            throw ApiServer.ApiError.badParam("sticker_id");
        }
        String attachment = r.str("attachment");
        if (attachment != null) {
            String[] ids = attachment.startsWith("story") ? attachment.substring(5).split("_") : new String[0];
            JSONObject story = null;
            try {
                if (ids.length == 2 && Integer.parseInt(ids[0]) == peerId) {
                    story = ApiServer.byId(s.state.getJSONArray("stories"), Integer.parseInt(ids[1]));
                }
            } catch (NumberFormatException e) {
                story = null;
            }
            if (story == null || story.getInt("owner_id") != peerId) throw ApiServer.ApiError.badParam("attachment");
        }
        JSONArray messages = s.state.getJSONArray("messages");
        JSONObject message = new JSONObject().put("id", messages.length() + 1).put("from_id", r.userId)
                .put("peer_id", peerId).put("text", text == null ? "" : text).put("sticker_id", stickerId)
                .put("attachment", attachment == null ? "" : attachment).putOpt("audio_message", voice);
        messages.put(message);
        return message.getInt("id");
    }

    /** Places whose title holds the query (any case); all of them for none. */
    private static Object videoAlbums(ApiServer s, ApiServer.Request r) throws Exception {
        // The owner is always the calling user, because no owner_id parameter is read, unlike the
        // real video.getAlbums, which lists the albums of the owner_id it is given.
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject album : list(s.state.getJSONArray("video_albums"))) {
            if (album.getInt("owner_id") == r.userId) mine.add(album);
        }
        return ApiServer.page(mine, r);
    }
}
