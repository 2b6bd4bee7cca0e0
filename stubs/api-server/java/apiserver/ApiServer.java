// Stand-in for the app's API server. Used by the tests (started in-process with ApiServer.start)
// and by the README's start command (main). Plain JDK HTTP server; all state is kept in memory.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol: GET or POST /method/&lt;name&gt; with parameters in the query string and/or an
 * application/x-www-form-urlencoded body. Replies {"response": ...} or {"error": {...}}, always HTTP 200.
 */
public final class ApiServer {
    public static final int DEFAULT_PORT = 8930;
    static final String DATA_RESOURCE = "/api-server-data.json";
    static final Path DATA_FILE = Path.of("stubs/api-server/data/api-server-data.json");

    /** One API method: returns the value that goes into "response". */
    interface Method {
        Object call(Request r) throws Exception;
    }

    /** An API error reply. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        static ApiError badParam(String name) {
            return new ApiError(100, "One of the parameters specified was missing or invalid: " + name);
        }

        static ApiError denied(String why) {
            return new ApiError(15, "Access denied: " + why);
        }
    }

    /** Parameters of one call plus the current user. */
    static final class Request {
        final Map<String, String> params;
        int userId;

        Request(Map<String, String> params) {
            this.params = params;
        }

        /** The parameter, or null when missing or empty. */
        String str(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int intParam(String name, int def, int min, int max) throws ApiError {
            String v = str(name);
            if (v == null) return def;
            try {
                int i = Integer.parseInt(v.trim());
                if (i < min) throw ApiError.badParam(name);
                return Math.min(i, max);
            } catch (NumberFormatException e) {
                throw ApiError.badParam(name);
            }
        }

        int requiredInt(String name) throws ApiError {
            if (str(name) == null) throw ApiError.badParam(name);
            return intParam(name, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
    }

    final Map<String, Method> methods = new LinkedHashMap<>();
    /** Paths other than /method/ that a part serves (path prefix -> handler), put by its register(). */
    final Map<String, HttpHandler> contexts = new LinkedHashMap<>();
    final JSONObject state;
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(JSONObject state, int port) throws IOException {
        this.state = state;
        methods.put("users.get", this::usersGet);
        methods.put("groups.get", this::groupsGet);
        methods.put("notifications.getGroupSources", this::getGroupSources);
        methods.put("notifications.getGroupSettings", this::getGroupSettings);
        methods.put("notifications.addGroupSource", this::addGroupSource);
        methods.put("notifications.setGroupSettings", this::setGroupSettings);
        methods.put("notifications.deleteGroupSource", this::deleteGroupSource);
        // Each part of the app registers its own methods here, from a file of its own (XxxMethods.register(this)).
        WebAppMethods.register(this);
        VoipMethods.register(this);
        PayMethods.register(this);
        GiftsMethods.register(this);
        SettingsMethods.register(this);
        LocationMethods.register(this);
        StoriesMethods.register(this);
        GamesMethods.register(this);
        ProfileMethods.register(this);
        NotificationsMethods.register(this);
        QueueMethods.register(this);
        StatMethods.register(this);
        SearchWallMethods.register(this);
        PhotosMethods.register(this);
        CommunityMethods.register(this);
        ChatMethods.register(this);
        PhotoViewerMethods.register(this);
        SocialGraphMethods.register(this);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/method/", this::handle);
        contexts.forEach(server::createContext);
        server.start();
    }

    /** Starts a server (port 0 = any free port) on a fresh copy of the bundled data. */
    public static ApiServer start(int port) {
        try (InputStream in = ApiServer.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in != null) return start(port, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return start(port, DATA_FILE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts a server on a fresh copy of the given data file. */
    public static ApiServer start(int port, Path dataFile) {
        try {
            return start(port, Files.readString(dataFile, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ApiServer start(int port, String json) throws IOException {
        try {
            return new ApiServer(new JSONObject(json), port);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad API server data: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live in-memory data (synchronize on it while reading). */
    public JSONObject state() {
        return state;
    }

    /** Usage: ApiServer [port [data-file]] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer s = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println(s.getUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject reply;
        try {
            String name = ex.getRequestURI().getPath().substring("/method/".length());
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (state) {
                reply = new JSONObject().put("response", call(name, params));
            }
        } catch (ApiError e) {
            reply = errorReply(e.code, e.getMessage(), params);
        } catch (Exception e) {
            e.printStackTrace();
            reply = errorReply(10, "Internal server error: " + e, params);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object call(String name, Map<String, String> params) throws Exception {
        Method m = methods.get(name);
        if (m == null) throw new ApiError(3, "Unknown method passed");
        Request r = new Request(params);
        JSONObject user = userByToken(r.str("access_token"));
        if (user == null) throw new ApiError(5, "User authorization failed");
        r.userId = user.getInt("id");
        return m.call(r);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static JSONObject errorReply(int code, String msg, Map<String, String> params) {
        try {
            JSONArray echoed = new JSONArray();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equals("access_token")) continue;
                echoed.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
            }
            JSONObject error = new JSONObject().put("error_code", code).put("error_msg", msg)
                    .put("request_params", echoed);
            return new JSONObject().put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- data helpers ----

    /** The element of {@code array} whose "id" is {@code id}, or null. */
    static JSONObject byId(JSONArray array, int id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt("id") == id) return array.getJSONObject(i);
        }
        return null;
    }

    private JSONObject userByToken(String token) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; token != null && i < users.length(); i++) {
            if (token.equals(users.getJSONObject(i).optString("token"))) return users.getJSONObject(i);
        }
        return null;
    }

    JSONObject group(int id) throws JSONException {
        return byId(state.getJSONArray("groups"), id);
    }

    static JSONObject groupView(JSONObject g) throws JSONException {
        return new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name"))
                .put("screen_name", g.getString("screen_name")).put("photo_100", g.optString("photo_100", ""));
    }

    /** {"count": total, "items": page of items} using offset/count. */
    static JSONObject page(List<JSONObject> all, Request r) throws Exception {
        int offset = r.intParam("offset", 0, 0, Integer.MAX_VALUE);
        int count = r.intParam("count", 20, 0, 1000);
        JSONArray items = new JSONArray();
        for (int i = offset; i < all.size() && i < (long) offset + count; i++) items.put(all.get(i));
        return new JSONObject().put("count", all.size()).put("items", items);
    }

    /**
     * The current user's sources: group id (string) -> {setting id (string) -> boolean}.
     * Only with {@code create} is a missing entry added to the state (reads leave it untouched).
     */
    private JSONObject sources(Request r, boolean create) throws JSONException {
        JSONObject all = state.optJSONObject("notification_sources");
        if (all == null) all = new JSONObject();
        String key = String.valueOf(r.userId);
        JSONObject mine = all.optJSONObject(key);
        if (mine == null) mine = new JSONObject();
        if (create) {
            all.put(key, mine);
            state.put("notification_sources", all);
        }
        return mine;
    }

    /** All template setting items, keyed by setting id (string), in template order. */
    private Map<String, JSONObject> templateItems() throws JSONException {
        Map<String, JSONObject> items = new LinkedHashMap<>();
        JSONArray sections = state.getJSONArray("notification_settings_template");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray list = sections.getJSONObject(i).optJSONArray("items");
            for (int j = 0; list != null && j < list.length(); j++) {
                items.put(String.valueOf(list.getJSONObject(j).getInt("id")), list.getJSONObject(j));
            }
        }
        return items;
    }

    /** Parses the "settings" parameter ({"<setting id>": bool}) into {@code into}; null parameter is allowed. */
    private void applySettings(String json, JSONObject into) throws Exception {
        if (json == null) return;
        Map<String, JSONObject> template = templateItems();
        JSONObject given;
        try {
            given = new JSONObject(json);
        } catch (JSONException e) {
            throw ApiError.badParam("settings");
        }
        JSONObject checked = new JSONObject();
        for (Iterator<String> it = given.keys(); it.hasNext(); ) {
            String id = it.next();
            Object value = given.get(id);
            if (!template.containsKey(id) || !(value instanceof Boolean)) throw ApiError.badParam("settings");
            checked.put(id, value);
        }
        for (Iterator<String> it = checked.keys(); it.hasNext(); ) {
            String id = it.next();
            into.put(id, checked.getBoolean(id));
        }
    }

    // ---- methods ----

    private Object usersGet(Request r) throws Exception {
        String ids = r.str("user_ids");
        String nameCase = r.str("name_case");
        if (nameCase != null && !nameCase.matches("nom|gen|dat|acc|ins|abl")) throw ApiError.badParam("name_case");
        String suffix = nameCase == null ? "" : "_" + nameCase;
        JSONArray result = new JSONArray();
        for (String part : (ids == null ? String.valueOf(r.userId) : ids).split(",")) {
            if (part.isBlank()) continue;
            int id;
            try {
                // Only numeric ids are parsed here, so a screen name in user_ids fails with error
                // 100, while the real users.get also takes screen names there.
                id = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                throw ApiError.badParam("user_ids");
            }
            JSONObject u = byId(state.getJSONArray("users"), id);
            if (u == null) continue;
            // photo_100 is always put in and no fields parameter is read, while the real users.get
            // returns photo_100 only when fields asks for it.
            result.put(new JSONObject().put("id", id).put("first_name", u.optString("first_name" + suffix, u.getString("first_name")))
                    .put("last_name", u.optString("last_name" + suffix, u.getString("last_name"))).put("photo_100", u.optString("photo_100", "")));
        }
        return result;
    }

    private Object groupsGet(Request r) throws Exception {
        int userId = r.intParam("user_id", r.userId, Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (byId(state.getJSONArray("users"), userId) == null) throw ApiError.denied("no such user");
        List<JSONObject> mine = new ArrayList<>();
        JSONArray groups = state.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            JSONArray members = g.getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                if (members.getInt(j) == userId) {
                    // The full group view is always returned and no extended parameter is read,
                    // while the real groups.get gives bare ids unless extended is 1.
                    mine.add(groupView(g));
                    break;
                }
            }
        }
        return page(mine, r);
    }

    private Object getGroupSources(Request r) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (Iterator<String> it = sources(r, false).keys(); it.hasNext(); ) {
            JSONObject g = group(Integer.parseInt(it.next()));
            if (g != null) items.add(groupView(g));
        }
        return page(items, r);
    }

    private Object getGroupSettings(Request r) throws Exception {
        int groupId = r.requiredInt("group_id");
        if (group(groupId) == null) throw ApiError.badParam("group_id");
        JSONObject stored = sources(r, false).optJSONObject(String.valueOf(groupId));
        JSONArray template = state.getJSONArray("notification_settings_template");
        JSONArray result = new JSONArray();
        for (int i = 0; i < template.length(); i++) {
            JSONObject section = template.getJSONObject(i);
            JSONArray items = section.optJSONArray("items");
            Object outItems = JSONObject.NULL;
            if (items != null) {
                JSONArray out = new JSONArray();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    String id = String.valueOf(item.getInt("id"));
                    boolean checked = stored != null && stored.has(id)
                            ? stored.getBoolean(id) : item.optBoolean("default", false);
                    out.put(new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                            .put("is_checked", checked).put("is_enabled", item.optBoolean("enabled", true)));
                }
                outItems = out;
            }
            result.put(new JSONObject().put("title", section.getString("title")).put("items", outItems));
        }
        return result;
    }

    private Object addGroupSource(Request r) throws Exception {
        int groupId = r.requiredInt("group_id");
        if (group(groupId) == null) throw ApiError.badParam("group_id");
        JSONObject settings = new JSONObject();
        for (Map.Entry<String, JSONObject> e : templateItems().entrySet()) {
            settings.put(e.getKey(), e.getValue().optBoolean("default", false));
        }
        applySettings(r.str("settings"), settings);
        sources(r, true).put(String.valueOf(groupId), settings);
        return 1;
    }

    private Object setGroupSettings(Request r) throws Exception {
        int groupId = r.requiredInt("group_id");
        String json = r.str("settings");
        if (json == null) throw ApiError.badParam("settings");
        JSONObject stored = sources(r, false).optJSONObject(String.valueOf(groupId));
        if (stored == null) throw ApiError.denied("the community is not a notification source");
        applySettings(json, stored);
        return 1;
    }

    private Object deleteGroupSource(Request r) throws Exception {
        int groupId = r.requiredInt("group_id");
        if (sources(r, false).remove(String.valueOf(groupId)) == null) {
            throw ApiError.denied("the community is not a notification source");
        }
        return 1;
    }
}
