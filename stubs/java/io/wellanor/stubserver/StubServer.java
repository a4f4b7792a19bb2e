// Stand-in for the app's server, which can't be had here: our own code, worked out from what the SDK
// (io.wellanor.wellanorSdk: ApiClient, WellaNorApi, WellaNorClient, the websocket classes, MutationBuilder) sends
// and reads, and from the app's VersionApi. One port on 127.0.0.1 serves the REST API, GraphQL (GraphQL.java),
// the ws/media websocket, the voice messages of the native engine (VoiceHandler.java) and
// GET api/v1/android.json. State lives in memory (Store.java), seeded from a JSON file (stubs/seed.json).
// Run: java io.wellanor.stubserver.StubServer <port> <seed.json>  (port 0 = any free port)
package io.wellanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static io.wellanor.stubserver.Store.obj;
import static io.wellanor.stubserver.Store.str;

public final class StubServer implements Closeable {
    final MockWebServer http = new MockWebServer();
    final Store store;
    private final GraphQL graphQL;
    private final VoiceHandler voice;
    private volatile String lastVerificationCode;

    /** One parsed request: the decoded path segments, the body, and who sent it (from the JWT). */
    static final class Req {
        RecordedRequest raw;
        HttpUrl url;
        List<String> path;
        byte[] body;
        Store.User user;   // after login: the session's user
        Store.Team team;   // the user's team, or before login the team named by the JWT's dom claim
        String token;      // the session token (the JWT's sub)

        String query(String name) { return url.queryParameter(name); }
        int intQuery(String name, int fallback) { String v = query(name); return v == null ? fallback : Integer.parseInt(v); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JsonObject jsonBody() { return body.length == 0 ? new JsonObject() : JsonParser.parseString(text()).getAsJsonObject(); }
        Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            return form;
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part { String name, filename, contentType; byte[] body; }

    private StubServer(Reader seed) {
        store = new Store(seed);
        graphQL = new GraphQL(this);
        voice = new VoiceHandler(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/seed.json";
        StubServer server = start(port, new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8));
        System.out.println("WellaNor stub server listening on " + server.url() + " (app id " + server.appId()
                + ", app key " + server.appKey() + ", app secret " + server.appSecret() + ")");
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port), its state loaded from the seed. */
    public static StubServer start(int port, Reader seed) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        StubServer server = new StubServer(seed);
        server.http.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                server.http.takeRequest(0, TimeUnit.MILLISECONDS);   // keep no log of served requests
                return server.dispatch(request);
            }
        });
        server.http.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    /** The server URL to configure the SDK with, e.g. http://127.0.0.1:8080/v1/ (as the production URL, paths
     *  are served under /v1/; they are also served at the root). */
    public String url() { return "http://127.0.0.1:" + http.getPort() + "/v1/"; }
    public String appId() { return store.appId; }
    public String appKey() { return store.appKey; }
    public String appSecret() { return store.appSecret; }
    /** The last phone verification code made (the server also writes it to its log in place of an SMS). */
    public String lastVerificationCode() { return lastVerificationCode; }
    /** The locations the user with that email has sent, oldest first ({lat, lng, created_at}). */
    public synchronized List<JsonElement> locations(String email) {
        for (Store.User u : store.users.values()) if (email.equals(u.email)) return new ArrayList<>(u.locations);
        return List.of();
    }

    /** The push notification token the user with that email registered last, or null. */
    public synchronized String notificationToken(String email) {
        for (Store.User u : store.users.values()) if (email.equals(u.email)) return u.notificationToken;
        return null;
    }

    @Override public void close() throws IOException { http.shutdown(); }

    void log(String line) { System.out.println("[stub-server] " + line); }

    void verificationCodeSent(String phone, String code) {
        lastVerificationCode = code;
        log("verification code for " + phone + ": " + code);
    }

    // ---- routing ----------------------------------------------------------------------------------

    private synchronized MockResponse dispatch(RecordedRequest raw) {
        Req r = new Req();
        r.raw = raw;
        r.url = raw.getRequestUrl();
        r.path = r.url.pathSegments();
        if (r.path.size() > 1 && r.path.get(0).equals("v1")) r.path = r.path.subList(1, r.path.size());   // the server URL's path
        r.body = raw.getBody().readByteArray();
        String m = raw.getMethod(), p0 = r.path.get(0), p1 = r.path.size() > 1 ? r.path.get(1) : null;
        int n = r.path.size();
        try {
            if (m.equals("GET") && r.url.encodedPath().equals("/api/v1/android.json")) return ok(obj("versions", store.versions));
            if (m.equals("GET") && p0.equals("ws") && n == 3) return webSocket(r);
            if (m.equals("GET") && p0.equals("attachments") && n == 2) return downloadAttachment(r, p1);
            if (m.equals("GET") && p0.equals("messages") && n == 3 && r.path.get(2).equals("audio")) return voice.download(r, p1);
            if (m.equals("POST") && p0.equals("apps") && n == 5 && r.path.get(2).equals("channels") && r.path.get(4).equals("messages")) {
                return voice.upload(r, p1, r.path.get(3));
            }

            String error = authenticate(r, raw.getHeader("Authorization"));
            if (error != null) return error(401, error);
            if (m.equals("POST") && p0.equals("graphiql")) return graphQL.handle(r);
            if (m.equals("POST") && p0.equals("users") && "login".equals(p1)) return login(r);
            if (m.equals("POST") && p0.equals("users") && "reset".equals(p1)) return resetPassword(r);
            if (r.user == null) return error(401, "You need to sign in first");

            if (p0.equals("users")) {
                if (m.equals("GET") && n == 1) return ok(page(r, store.teamUsers(r.team.id), store::json));
                if (m.equals("GET") && "me".equals(p1)) return ok(store.json(r.user));
                if (m.equals("DELETE") && "logout".equals(p1)) { store.sessions.remove(r.token); return noContent(); }
                Store.User u = store.users.get(p1);
                if (u == null || !u.teamId.equals(r.team.id)) return error(404, "User not found");
                if (m.equals("GET") && n == 2) return ok(store.json(u));
                if (m.equals("PUT") && n == 2) return updateUser(r, u);
            }
            if (p0.equals("channels")) {
                if (m.equals("GET") && n == 1) return ok(page(r, channels(r.user, false), c -> store.json(c, r.user)));
                if (m.equals("POST") && n == 1) return createChannel(r);
                if (p1.startsWith("user:")) return directMessages(r, m, p1.substring(5), n == 3 ? r.path.get(2) : "");
                Store.Channel c = store.channels.get(p1);
                if (c == null || !c.teamId.equals(r.team.id) || !(c.isPublic || c.members.containsKey(r.user.id))) {
                    return error(404, "Channel not found");
                }
                String p2 = n == 3 ? r.path.get(2) : "";
                if (m.equals("GET") && n == 2) return ok(store.json(c, r.user));
                if (m.equals("PUT") && n == 2) return updateChannel(r, c);
                if (m.equals("PUT") && p2.equals("accept")) return accept(r, c);
                if (m.equals("GET") && p2.equals("users")) return ok(page(r, members(c, false), u -> store.channelUser(c, u)));
                if (m.equals("GET") && p2.equals("invites")) return ok(page(r, members(c, true), u -> store.channelUser(c, u)));
                if (m.equals("POST") && p2.equals("invites")) return invite(r, c);
                if (m.equals("GET") && p2.equals("messages")) return ok(history(r, msg -> c.id.equals(msg.channelId)));
                if (m.equals("POST") && p2.equals("messages")) return postMessage(r, c, null);
                if (m.equals("POST") && p2.equals("attachments")) return postAttachment(r, c, null);
            }
            if (m.equals("GET") && p0.equals("invites") && n == 1) return ok(page(r, channels(r.user, true), c -> store.json(c, r.user)));
            if (m.equals("GET") && p0.equals("messages") && "missed".equals(p1)) return missed(r);
            if ((m.equals("PUT") || m.equals("DELETE")) && p0.equals("messages") && n == 2) return changeMessage(r, m, p1);
            if (m.equals("POST") && p0.equals("locations") && "batch".equals(p1)) {
                for (JsonElement l : r.jsonBody().getAsJsonArray("locations")) r.user.locations.add(l);
                return noContent();
            }
            if (p0.equals("notifications") && n == 1 && (m.equals("POST") || m.equals("DELETE"))) {
                r.user.notificationToken = m.equals("POST") ? r.text() : null;
                return noContent();
            }
            return error(404, "No route for " + m + " " + r.url.encodedPath());
        } catch (RuntimeException e) {   // a malformed body or parameter
            return error(400, "Bad request: " + e.getMessage());
        }
    }

    /** Checks the HS256 JWT: after login its sub is a session token, before login its dom claim may name a team. */
    private String authenticate(Req r, String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return "Missing bearer token";
        Claims claims = claims(authorization.substring(7));
        if (claims == null) return "Invalid token";
        if (claims.getSubject() != null) {
            r.token = claims.getSubject();
            String userId = store.sessions.get(r.token);
            if (userId == null) return "Session expired or signed out";
            r.user = store.users.get(userId);
            r.team = store.teams.get(r.user.teamId);
        } else if (claims.get("dom") != null) {
            r.team = store.teamBySubdomain(claims.get("dom").toString());
        }
        return null;
    }

    Claims claims(String jwt) {
        try {
            Claims claims = Jwts.parser().setSigningKey(store.appSecret.getBytes(StandardCharsets.UTF_8))
                    .parseClaimsJws(jwt).getBody();
            return store.appKey.equals(claims.getIssuer()) ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user behind a token passed in a URL: a session token, or a session JWT whose sub is one. */
    Store.User userForToken(String token) {
        if (token == null) return null;
        String userId = store.sessions.get(token);
        if (userId == null) {
            Claims claims = claims(token);
            userId = claims == null || claims.getSubject() == null ? null : store.sessions.get(claims.getSubject());
        }
        return userId == null ? null : store.users.get(userId);
    }

    // ---- websocket --------------------------------------------------------------------------------

    private MockResponse webSocket(Req r) {
        Claims claims = claims(r.path.get(2));
        String userId = claims == null || claims.getSubject() == null ? null : store.sessions.get(claims.getSubject());
        if (userId == null) return error(401, "Invalid token");
        Set<WebSocket> open = store.sockets.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override public void onOpen(WebSocket webSocket, Response response) {
                if (r.path.get(1).equals("media")) open.add(webSocket);
            }
            @Override public void onClosing(WebSocket webSocket, int code, String reason) {
                open.remove(webSocket);
                webSocket.close(1000, null);
            }
            @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) { open.remove(webSocket); }
        });
    }

    /** Sends {"event":…,"data":…} to every open ws/media socket of each user. */
    void emit(Iterable<String> userIds, String event, Function<Store.User, JsonElement> data) {
        for (String id : userIds) {
            for (WebSocket socket : store.sockets.getOrDefault(id, Set.of())) {
                socket.send(obj("event", event, "data", data.apply(store.users.get(id))).toString());
            }
        }
    }

    // ---- users ------------------------------------------------------------------------------------

    private MockResponse login(Req r) {
        JsonObject body = r.jsonBody();
        String email = str(body, "email"), password = str(body, "password");
        if (r.team == null) return error(404, "Team not found");
        for (Store.User u : store.teamUsers(r.team.id)) {
            if (u.email != null && u.email.equalsIgnoreCase(email) && u.password != null && u.password.equals(password)) {
                return ok(obj("user", store.json(u), "token", store.session(u)));
            }
        }
        return error(401, "Invalid email or password");
    }

    private MockResponse resetPassword(Req r) {
        String email = r.form().get("email");
        if (r.team != null) {
            for (Store.User u : store.teamUsers(r.team.id)) {
                if (u.email != null && u.email.equalsIgnoreCase(email)) {
                    log("password reset link for " + u.email + ": reset token " + Store.token());
                    return noContent();
                }
            }
        }
        return error(404, "No user with that email in this team");
    }

    private MockResponse updateUser(Req r, Store.User u) {
        JsonObject body = r.jsonBody();
        if (body.has("name")) u.name = str(body, "name");
        emit(ids(store.teamUsers(u.teamId)), "user:update", viewer -> store.json(u));
        return ok(store.json(u));
    }

    // ---- channels ---------------------------------------------------------------------------------

    private List<Store.Channel> channels(Store.User user, boolean invited) {
        List<Store.Channel> list = new ArrayList<>();
        for (Store.Channel c : store.channels.values()) {
            Store.Member m = c.members.get(user.id);
            if (m != null && m.invited == invited) list.add(c);
        }
        return list;
    }

    private List<Store.User> members(Store.Channel c, boolean invitedOnly) {
        List<Store.User> list = new ArrayList<>();
        for (Map.Entry<String, Store.Member> e : c.members.entrySet()) if (!invitedOnly || e.getValue().invited) list.add(store.users.get(e.getKey()));
        return list;
    }

    private MockResponse createChannel(Req r) {
        Map<String, String> form = r.form();
        String name = form.get("name");
        if (name == null || name.trim().isEmpty()) return error(422, "Name can't be blank");
        String type = form.getOrDefault("type", "communication");
        Store.Channel c = store.addChannel(r.team, name.trim(), "true".equals(form.get("public")), "true".equals(form.get("managed")), type);
        store.join(c, r.user, false).admin = true;
        emit(List.of(r.user.id), "channel:join", viewer -> store.json(c, viewer));
        return ok(store.json(c, r.user));
    }

    private MockResponse updateChannel(Req r, Store.Channel c) {
        JsonObject body = r.jsonBody();
        if (body.has("name")) {
            if (str(body, "name") == null || str(body, "name").trim().isEmpty()) return error(422, "Name can't be blank");
            c.name = str(body, "name").trim();
        }
        c.updated = Instant.now();
        emit(c.members.keySet(), "channel:update", viewer -> store.json(c, viewer));
        return ok(store.json(c, r.user));
    }

    private MockResponse invite(Req r, Store.Channel c) {
        List<String> before = new ArrayList<>(c.members.keySet());
        JsonArray invited = new JsonArray();
        for (JsonElement e : r.jsonBody().getAsJsonArray("users")) {
            Store.User u = store.users.get(str(e.getAsJsonObject(), "id"));
            if (u == null || !u.teamId.equals(c.teamId)) return error(404, "User not found");
            if (c.members.containsKey(u.id)) continue;
            store.join(c, u, true);
            invited.add(store.channelUser(c, u));
            emit(List.of(u.id), "invite:create", viewer -> store.json(c, viewer));
            emit(before, "channel:user:invite", viewer -> withChannelId(store.channelUser(c, u), c));
        }
        return ok(invited);
    }

    private MockResponse accept(Req r, Store.Channel c) {
        Store.Member me = c.members.get(r.user.id);
        me.invited = false;
        me.read = me.write = true;
        List<String> others = new ArrayList<>(c.members.keySet());
        others.remove(r.user.id);
        emit(List.of(r.user.id), "channel:join", viewer -> store.json(c, viewer));
        emit(others, "channel:user:join", viewer -> withChannelId(store.channelUser(c, r.user), c));
        return ok(store.json(c, r.user));
    }

    private static JsonObject withChannelId(JsonObject channelUser, Store.Channel c) {
        channelUser.addProperty("channel_id", c.id);
        return channelUser;
    }

    // ---- messages ---------------------------------------------------------------------------------

    /** Channel and direct-message routes for "user:<id>" (GET/POST messages, POST attachments). */
    private MockResponse directMessages(Req r, String method, String partnerId, String what) {
        Store.User partner = store.users.get(partnerId);
        if (partner == null || !partner.teamId.equals(r.team.id)) return error(404, "User not found");
        String me = r.user.id;
        if (method.equals("GET") && what.equals("messages")) {
            return ok(history(r, m -> m.channelId == null && (m.senderId.equals(me) && m.receiverId.equals(partnerId)
                    || m.senderId.equals(partnerId) && m.receiverId.equals(me))));
        }
        if (method.equals("POST") && what.equals("messages")) return postMessage(r, null, partner);
        if (method.equals("POST") && what.equals("attachments")) return postAttachment(r, null, partner);
        return error(404, "No route for " + method + " " + r.url.encodedPath());
    }

    /** A conversation's messages, newest first, page_size of them older than the message id in before. */
    private JsonArray history(Req r, Function<Store.Message, Boolean> inConversation) {
        String before = r.query("before");
        int size = r.intQuery("page_size", 25);
        JsonArray page = new JsonArray();
        boolean older = before == null;
        for (int i = store.messages.size() - 1; i >= 0 && page.size() < size; i--) {
            Store.Message m = store.messages.get(i);
            if (!inConversation.apply(m)) continue;
            if (older) page.add(store.json(m));
            else older = m.id.equals(before);
        }
        return page;
    }

    Store.Message newMessage(String id, String type, Store.User sender, Store.Channel c, Store.User receiver) {
        Store.Message m = new Store.Message();
        m.id = id == null || store.messagesById.containsKey(id) ? UUID.randomUUID().toString() : id;
        m.type = type;
        m.senderId = sender.id;
        m.channelId = c == null ? null : c.id;
        m.receiverId = receiver == null ? null : receiver.id;
        m.created = m.updated = Instant.ofEpochMilli(System.currentTimeMillis());
        return m;
    }

    /** Stores the message and announces it (message:create) to everyone it concerns; a voice message to everyone but its
     *  sender (whose app shows its own recording), then, as it arrived whole, its end (message:update). */
    MockResponse publish(Store.Message m) {
        store.messages.add(m);
        store.messagesById.put(m.id, m);
        List<String> audience = store.audience(m);
        if (m.type.equals("voice")) audience.remove(m.senderId);
        emit(audience, "message:create", v -> store.json(m));
        if (m.type.equals("voice")) emit(audience, "message:update", v -> store.json(m));
        return ok(store.json(m));
    }

    /** A text or location message (the types the app posts here). */
    private MockResponse postMessage(Req r, Store.Channel c, Store.User receiver) {
        JsonObject body = r.jsonBody();
        Store.Message m = newMessage(str(body, "id"), str(body, "type"), r.user, c, receiver);
        if (body.has("data")) m.data = body.getAsJsonObject("data");
        return publish(m);
    }

    /** Its sender's edit (PUT: the keys of data) or removal (DELETE) of a message, announced to everyone it concerns
     *  (message:update, message:delete). */
    private MockResponse changeMessage(Req r, String method, String id) {
        Store.Message m = store.messagesById.get(id);
        if (m == null || !store.visible(m, r.user)) return error(404, "Message not found");
        if (!m.senderId.equals(r.user.id)) return error(403, "Only its sender may change a message");
        if (method.equals("DELETE")) {
            store.messages.remove(m);
            store.messagesById.remove(id);
            store.attachments.remove(m.attachmentId);
            emit(store.audience(m), "message:delete", v -> store.json(m));
            return noContent();
        }
        JsonObject data = r.jsonBody().getAsJsonObject("data");
        if (data != null) for (Map.Entry<String, JsonElement> e : data.entrySet()) m.data.add(e.getKey(), e.getValue());
        m.updated = Instant.now();
        emit(store.audience(m), "message:update", v -> store.json(m));
        return ok(store.json(m));
    }

    private MockResponse postAttachment(Req r, Store.Channel c, Store.User receiver) {
        Part file = null;
        for (Part part : multipart(r)) if ("file".equals(part.name)) file = part;
        Store.Attachment a = new Store.Attachment();
        a.id = store.newId();
        a.filename = file.filename;
        String guessed = URLConnection.guessContentTypeFromName(file.filename);
        a.contentType = guessed != null ? guessed : file.contentType != null ? file.contentType : "application/octet-stream";
        a.bytes = file.body;
        a.token = UUID.randomUUID().toString();
        Store.Message m = newMessage(null, "attachment", r.user, c, receiver);
        a.messageId = m.id;
        m.attachmentId = a.id;
        m.data = obj("attachment_id", a.id, "size", a.bytes.length, "filename", a.filename, "content_type", a.contentType,
                "thumbnail_url", a.contentType.startsWith("image/") ? url() + "attachments/" + a.id + "?token=" + a.token : "");
        store.attachments.put(a.id, a);
        return publish(m);
    }

    private MockResponse downloadAttachment(Req r, String id) {
        Store.User user = userForToken(r.query("token"));
        Store.Attachment a = store.attachments.get(id);
        boolean own = a != null && a.token.equals(r.query("token"));   // an image's thumbnail URL carries its own token
        if (user == null && !own) return error(401, "Invalid token");
        if (a == null || !own && !store.visible(store.messagesById.get(a.messageId), user)) return error(404, "Attachment not found");
        return new MockResponse().setHeader("Content-Type", a.contentType)
                .setHeader("Content-Disposition", "attachment; filename=\"" + a.filename + "\"")
                .setBody(new okio.Buffer().write(a.bytes));
    }

    /** Messages created after since, grouped by channel id or partner user id, oldest first. */
    private MockResponse missed(Req r) {
        Instant since = parseTime(r.query("since"));
        Map<String, JsonArray> histories = new java.util.LinkedHashMap<>();
        for (Store.Message m : store.messages) {
            if (m.created.isAfter(since) && store.visible(m, r.user)) {
                histories.computeIfAbsent(store.historyId(m, r.user), k -> new JsonArray()).add(store.json(m));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonArray> e : histories.entrySet()) list.add(obj("id", e.getKey(), "messages", e.getValue()));
        return ok(page(r, list, x -> x));
    }

    /** The SDK's date format (see Store.timeFormat), else ISO-8601, else epoch milliseconds. */
    static Instant parseTime(String value) {
        if (value == null) return Instant.EPOCH;
        if (value.matches("\\d+")) return Instant.ofEpochMilli(Long.parseLong(value));
        try {
            return Store.timeFormat().parse(value).toInstant();
        } catch (java.text.ParseException e) {
            return OffsetDateTime.parse(value).toInstant();
        }
    }

    // ---- responses and helpers ----------------------------------------------------------------------

    /** One page (page, page_size) of a list, with GitHub-style link headers when there are more pages. */
    private <T> JsonArray page(Req r, List<T> all, Function<T, JsonElement> toJson) {
        int size = Math.max(1, r.intQuery("page_size", 100)), pageNo = Math.max(1, r.intQuery("page", 1));
        int last = Math.max(1, (all.size() + size - 1) / size);
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) page.add(toJson.apply(all.get(i)));
        List<String> links = new ArrayList<>();
        if (pageNo > 1) links.addAll(Arrays.asList(link(r, 1, "first"), link(r, pageNo - 1, "prev")));
        if (pageNo < last) links.addAll(Arrays.asList(link(r, pageNo + 1, "next"), link(r, last, "last")));
        pendingLink = links.isEmpty() ? null : String.join(", ", links);
        return page;
    }

    private String pendingLink;   // the link header of the page just built (requests are served one at a time)

    private String link(Req r, int page, String rel) {
        return "<" + r.url.newBuilder().host("127.0.0.1").setQueryParameter("page", String.valueOf(page)).build() + ">; rel=\"" + rel + "\"";
    }

    MockResponse ok(JsonElement body) {
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
        if (pendingLink != null) response.setHeader("Link", pendingLink);
        pendingLink = null;
        return response;
    }

    static MockResponse noContent() { return new MockResponse().setResponseCode(204); }

    MockResponse error(int code, String text) {
        pendingLink = null;
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(obj("error", text).toString());
    }

    static List<String> ids(List<Store.User> users) {
        List<String> ids = new ArrayList<>();
        for (Store.User u : users) ids.add(u.id);
        return ids;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a multipart/form-data body into its parts. */
    static List<Part> multipart(Req r) {
        String type = r.raw.getHeader("Content-Type");
        List<Part> parts = new ArrayList<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = r.body, delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int start = indexOf(all, delimiter, 0);
        while (start >= 0) {
            int headersStart = indexOf(all, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start + delimiter.length);
            int end = indexOf(all, delimiter, start + delimiter.length);
            if (end < 0 || headersStart < 0 || headersStart > end) break;
            int split = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            Part part = new Part();
            for (String header : new String(all, headersStart + 2, split - headersStart - 2, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-type:")) part.contentType = header.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(header, "name");
                    part.filename = param(header, "filename");
                }
            }
            part.body = Arrays.copyOfRange(all, split + 4, end);
            parts.add(part);
            start = end;
        }
        return parts;
    }

    private static String param(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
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
}
