/*
 * Stand-in for the app's REST backend, which can't be had here. A small working server on the JDK's own
 * HTTP server, on a free localhost port, keeping its state in memory: what one call creates, the next call
 * reads. It starts from the seed data in seed.json beside this file. The app is pointed at it through the
 * system property "api.base.url" (read by api/RetrofitClient).
 *
 * Requests are read as the app sends them: the query, a JSON body, form fields and multipart parts. Tokens:
 * auth/token issues an access and a refresh token; a call with an unknown, revoked or expired access token
 * gets 401, so the app's refresh-and-retry path runs. A refresh token stays valid, and may be swapped for a new
 * access token any number of times, until its session ends with auth/revoke.
 *
 * Run on its own: see README.md.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class Backend {

    /** A failed call: the HTTP status and the JSON body the app reads. */
    public static class HttpError extends RuntimeException {
        final int status;
        final JsonObject body;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
            this.body = new JsonObject();
            body.addProperty("message", message);
            body.addProperty("error_description", message);
        }
    }

    /** One request as the app sent it. */
    public static class Req {
        public String method, path;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public JsonObject body = new JsonObject();
        /** Multipart parts that carry a file name: part name to the files sent under it. */
        public final Map<String, List<byte[]>> files = new LinkedHashMap<>();
        /** The signed-in user of a call that needs a token. */
        public JsonObject user;
        public String token;

        /** A value from the path, the query, or the body (JSON, form or multipart field), in that order. */
        public String param(String name) {
            if (pathParams.containsKey(name)) return pathParams.get(name);
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String require(String name) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) throw new HttpError(400, name + " is required");
            return v;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Map<String, String> params) {
            if (!this.method.equals(method) || path.length != segments.length) return false;
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                else if (!segments[i].equalsIgnoreCase(path[i])) return false;
            }
            return true;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final AtomicLong COUNTER = new AtomicLong(0x5a17);

    /** The state: collections of JSON records, as loaded from seed.json and changed by the calls. */
    public JsonObject db;
    private final List<Route> routes = new ArrayList<>();
    /** access token to session; a refresh token is valid while a session holds it */
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer server;
    /** The image host: uploaded, seeded and generated pictures and documents. */
    final Images images = new Images();
    /** Lifetime of an access token in milliseconds. */
    public long tokenLifetime = 3600_000L;

    static class Session {
        final String userId, refresh;
        final long expires;

        Session(String userId, String refresh, long expires) {
            this.userId = userId;
            this.refresh = refresh;
            this.expires = expires;
        }
    }

    /**
     * Posts of every kind (discussions, events, issues, service and permission requests, listings...) live in
     * the collection "posts", each with its "type". GET v1/post/v2 (and post), PUT v1/post and PUT v1/post/status
     * are one path for all kinds: each area registers here how its kind answers, by type.
     */
    public final Map<String, Handler> postViews = new HashMap<>(), postDeletes = new HashMap<>(),
            postStatuses = new HashMap<>();

    public Backend() {
        reset();
        new AccountEndpoints(this).register();
        on("GET", "v1/post/v2", r -> {
            // index: the index of the user's notification that opened the post (NotificationsAdapter), now seen.
            for (JsonElement e : list("notifications"))
                if (str(r.user, "_id").equals(str(e.getAsJsonObject(), "user_id"))
                        && String.valueOf(str(e.getAsJsonObject(), "index")).equals(r.param("index")))
                    e.getAsJsonObject().addProperty("seen", true);
            return byType(postViews, r);
        });
        on("GET", "v1/post", r -> byType(postViews, r));
        on("PUT", "v1/post", r -> byType(postDeletes, r));
        on("PUT", "v1/post/status", r -> byType(postStatuses, r));
        // Each area of the app adds its endpoints in its own class.
        new EntryEndpoints(this).register();
        new CommunityEndpoints(this).register();
        new SocialEndpoints(this).register();
        new EventEndpoints(this).register();
        new IssueEndpoints(this).register();
        new ServiceEndpoints(this).register();
        new RequestEndpoints(this).register();
        new ShopEndpoints(this).register();
        new DiscoverEndpoints(this).register();
        new PassEndpoints(this).register();
        new HouseholdEndpoints(this).register();
        new NeighbourEndpoints(this).register();
        new ProfileEndpoints(this).register();
        new FinanceEndpoints(this).register();
        new ReferralEndpoints(this).register();
        new InfoEndpoints(this).register();
    }

    /** The post's type: the request's "type", else the stored post's. */
    private Object byType(Map<String, Handler> handlers, Req r) throws Exception {
        String type = r.param("type");
        if ((type == null || !handlers.containsKey(type)) && r.param("id") != null) {
            JsonObject post = find("posts", "_id", r.param("id"));
            if (post != null) type = str(post, "type");
        }
        Handler h = type == null ? null : handlers.get(type);
        if (h == null) throw new HttpError(404, "no post of type " + type);
        return h.handle(r);
    }

    /** Back to the seed data, with no tokens issued. */
    public synchronized void reset() {
        db = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        images.seed(db);
        sessions.clear();
    }

    /** Starts on a free localhost port, in the app's JVM: the app's https URLs to it are read over http. */
    public static Backend start() throws IOException {
        Images.mapHttps();
        Backend b = new Backend();
        b.listen(0);
        return b;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The root URL: auth/ lives here, everything else under v1/. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A call that needs a valid access token; the path is relative to the root URL. */
    public void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    /** A call that needs no token. */
    public void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    // ---- state helpers ----

    /** A new id in the form the app parses (a 24-hex ObjectId whose first 8 digits are the seconds). */
    public static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, COUNTER.incrementAndGet());
    }

    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public JsonObject find(String collection, String key, String value) {
        for (JsonElement e : list(collection)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The records of a collection whose key holds that value. */
    public JsonArray where(String collection, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(collection))
            if (value.equals(str(e.getAsJsonObject(), key))) out.add(e);
        return out;
    }

    public JsonObject get(String collection, String id) {
        JsonObject o = find(collection, "_id", id);
        if (o == null) throw new HttpError(404, "not found");
        return o;
    }

    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The format of the times the stand-in hands out, in UTC: "2027-01-05T10:00:00.000Z". */
    static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String now() {
        return isoFormat().format(new Date());
    }

    // ---- tokens ----

    /** A new access token for the session of a refresh token; a null refresh token starts a new session. */
    public JsonObject issueTokens(JsonObject user, String refresh) {
        String access = newId() + newId();
        if (refresh == null) refresh = newId() + newId();
        sessions.put(access, new Session(str(user, "_id"), refresh, System.currentTimeMillis() + tokenLifetime));
        return obj("access_token", access, "refresh_token", refresh);
    }

    /** The user of a refresh token, which stays valid until its session is revoked. */
    public JsonObject userOfRefreshToken(String refresh) {
        for (Session s : sessions.values()) if (s.refresh.equals(refresh)) return get("users", s.userId);
        throw new HttpError(401, "invalid refresh token");
    }

    /** Ends the session of an access token: its refresh token and every access token issued for it. */
    public void revoke(String access) {
        Session s = sessions.remove(access);
        if (s == null) return;
        sessions.values().removeIf(other -> other.refresh.equals(s.refresh));
    }

    /** Makes an access token expire now (a test's way to see the app refresh it). */
    public void expire(String access) {
        Session s = sessions.get(access);
        if (s != null) sessions.put(access, new Session(s.userId, s.refresh, 0));
    }

    /** The access tokens issued to a user that are still valid. */
    public List<String> tokensOf(String userId) {
        List<String> out = new ArrayList<>();
        sessions.forEach((t, s) -> {
            if (s.userId.equals(userId) && s.expires > System.currentTimeMillis()) out.add(t);
        });
        return out;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            Req r = read(ex);
            String[] path = r.path.split("/");
            Route route = null;
            for (Route candidate : routes) {
                r.pathParams.clear();
                if (candidate.matches(r.method, path, r.pathParams)) {
                    route = candidate;
                    break;
                }
            }
            if (route == null) throw new HttpError(404, "no such endpoint: " + r.method + " " + r.path);
            if (!route.open) {
                r.token = r.query.get("access_token");
                Session s = r.token == null ? null : sessions.get(r.token);
                if (s == null || s.expires < System.currentTimeMillis()) throw new HttpError(401, "unauthorized");
                r.user = get("users", s.userId);
            }
            Object result;
            synchronized (this) {
                result = route.handler.handle(r);
            }
            out = result == null ? JsonNull.INSTANCE : result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result);
        } catch (HttpError e) {
            status = e.status;
            out = e.body;
        } catch (Exception e) {
            status = 500;
            out = obj("message", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        while (path.startsWith("/")) path = path.substring(1);
        r.path = URLDecoder.decode(path, "UTF-8").trim();
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        byte[] data = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || data.length == 0) return r;
        if (type.startsWith("application/json")) {
            JsonElement e = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
            if (e.isJsonObject()) r.body = e.getAsJsonObject();
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(new String(data, StandardCharsets.UTF_8), form);
            form.forEach(r.body::addProperty);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(data, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] data, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            if (next < 0 || start >= data.length) break;
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headerEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            if (name != null) {
                if (headerValue(headers, "filename") != null) r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
                else r.body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: java backend.Backend [port] */
    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        b.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + b.url());
    }
}
