// Stand-in for the app's server (part of StubServer): its in-memory state (teams, users, sessions, channels,
// messages, attachments, phone verifications) and the JSON it answers with, as the SDK's models read it.
package io.wellanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;

final class Store {
    static final class Team { String id, name, subdomain; int userLimit; }
    static final class User {
        String id, teamId, name, email, password, phone, notificationToken;
        boolean admin, pending;
        JsonObject data = new JsonObject();
        List<JsonElement> locations = new ArrayList<>();
    }
    static final class Member { boolean admin, read, write, invited, subscribe = true; }
    static final class Channel {
        String id, teamId, name, type = "communication";
        boolean isPublic, managed, hasName = true;
        int priority;
        Instant created, updated;
        Map<String, Member> members = new LinkedHashMap<>();
    }
    static final class Message {
        String id, type, senderId, channelId, receiverId, attachmentId, audioType;
        Instant created, updated;
        JsonObject data = new JsonObject();
        float duration;
        byte[] audio;
    }
    static final class Attachment { String id, messageId, filename, contentType, token; byte[] bytes; }

    /** The SDK's date format (SimpleDateFormat: the six S digits are milliseconds, zero-padded), in UTC. */
    static java.text.SimpleDateFormat timeFormat() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format;
    }
    private static final SecureRandom RANDOM = new SecureRandom();

    final String appId, appKey, appSecret;
    final JsonObject versions;
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Message> messagesById = new LinkedHashMap<>();
    final Map<String, Attachment> attachments = new LinkedHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();          // session token -> user id
    final Map<String, String> registrations = new LinkedHashMap<>();         // registration token -> phone
    final Map<String, String> verifications = new LinkedHashMap<>();         // phone -> pending code
    final Map<String, Set<WebSocket>> sockets = new ConcurrentHashMap<>();   // user id -> open ws/media sockets
    private int lastId = 100;

    /** Seed: {"app":{id,key,secret}, "versions":{min,retired}, "teams":[{name, subdomain, userLimit,
     *  users:[{name,email,password,countryCode,phoneNumber,admin}], channels:[{name,public,managed,type,admins,members}]}]}
     *  where admins/members list user emails. */
    Store(Reader seed) {
        JsonObject s = JsonParser.parseReader(seed).getAsJsonObject();
        JsonObject app = s.getAsJsonObject("app");
        appId = app.get("id").getAsString();
        appKey = app.get("key").getAsString();
        appSecret = app.get("secret").getAsString();
        versions = s.getAsJsonObject("versions");
        for (JsonElement t : s.getAsJsonArray("teams")) {
            JsonObject to = t.getAsJsonObject();
            Team team = addTeam(str(to, "name"), str(to, "subdomain"));
            if (to.has("userLimit")) team.userLimit = to.get("userLimit").getAsInt();
            Map<String, User> byEmail = new LinkedHashMap<>();
            for (JsonElement u : to.getAsJsonArray("users")) {
                JsonObject uo = u.getAsJsonObject();
                User user = addUser(team, str(uo, "name"), str(uo, "email"),
                        uo.has("phoneNumber") ? phone(uo.get("countryCode").getAsInt(), str(uo, "phoneNumber")) : null);
                user.password = str(uo, "password");
                user.admin = uo.has("admin") && uo.get("admin").getAsBoolean();
                byEmail.put(user.email, user);
            }
            for (JsonElement c : to.getAsJsonArray("channels")) {
                JsonObject co = c.getAsJsonObject();
                Channel channel = addChannel(team, str(co, "name"), co.get("public").getAsBoolean(),
                        co.get("managed").getAsBoolean(), str(co, "type"));
                if (co.has("priority")) channel.priority = co.get("priority").getAsInt();   // 5: the team's emergency channel
                for (JsonElement e : co.getAsJsonArray("members")) join(channel, byEmail.get(e.getAsString()), false);
                for (JsonElement e : co.getAsJsonArray("admins")) channel.members.get(byEmail.get(e.getAsString()).id).admin = true;
            }
        }
    }

    String newId() { return String.valueOf(++lastId); }

    static String token() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String code() { return String.format("%06d", RANDOM.nextInt(1000000)); }

    static String phone(int countryCode, String number) { return "+" + countryCode + number.replaceAll("[^0-9]", ""); }

    static String time(Instant instant) { return timeFormat().format(java.util.Date.from(instant)); }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    Team addTeam(String name, String subdomain) {
        Team team = new Team();
        team.id = newId();
        team.name = name;
        team.subdomain = subdomain;
        team.userLimit = 50;
        teams.put(team.id, team);
        return team;
    }

    User addUser(Team team, String name, String email, String phone) {
        User user = new User();
        user.id = newId();
        user.teamId = team.id;
        user.name = name;
        user.email = email;
        user.phone = phone;
        users.put(user.id, user);
        return user;
    }

    Channel addChannel(Team team, String name, boolean isPublic, boolean managed, String type) {
        Channel channel = new Channel();
        channel.id = newId();
        channel.teamId = team.id;
        channel.name = name;
        channel.isPublic = isPublic;
        channel.managed = managed;
        if (type != null) channel.type = type;
        channel.created = channel.updated = Instant.now();
        channels.put(channel.id, channel);
        return channel;
    }

    Member join(Channel channel, User user, boolean invited) {
        Member member = new Member();
        member.invited = invited;
        member.read = member.write = !invited;
        channel.members.put(user.id, member);
        return member;
    }

    String session(User user) {
        String token = token();
        sessions.put(token, user.id);
        return token;
    }

    Team teamBySubdomain(String subdomain) {
        for (Team t : teams.values()) if (t.subdomain.equalsIgnoreCase(subdomain)) return t;
        return null;
    }

    List<User> teamUsers(String teamId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.teamId.equals(teamId)) list.add(u);
        return list;
    }

    boolean joined(Channel channel, User user) {
        Member m = channel.members.get(user.id);
        return m != null && !m.invited;
    }

    /** The user ids a message concerns: the joined members of its channel, or both sides of a direct message. */
    List<String> audience(Message m) {
        List<String> ids = new ArrayList<>();
        if (m.channelId == null) {
            ids.add(m.senderId);
            if (!m.receiverId.equals(m.senderId)) ids.add(m.receiverId);
        } else {
            for (Map.Entry<String, Member> e : channels.get(m.channelId).members.entrySet()) if (!e.getValue().invited) ids.add(e.getKey());
        }
        return ids;
    }

    boolean visible(Message m, User user) { return audience(m).contains(user.id); }

    /** The history a message belongs to, as the viewer names it: the channel id, or the other user's id. */
    String historyId(Message m, User viewer) {
        return m.channelId != null ? m.channelId : m.senderId.equals(viewer.id) ? m.receiverId : m.senderId;
    }

    // ---- JSON -----------------------------------------------------------------------------------

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v == null) continue;
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) a.add(e);
        return a;
    }

    JsonObject json(User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "app_admin", u.admin, "pending", u.pending,
                "external_id", JsonNull.INSTANCE, "data", u.data);
    }

    JsonObject json(Team t) { return obj("id", t.id, "name", t.name, "subdomain", t.subdomain, "userLimit", t.userLimit); }

    JsonObject sessionJson(User u, String token) { return obj("app", json(teams.get(u.teamId)), "user", json(u), "userToken", token); }

    JsonObject json(Channel c, User viewer) {
        Member m = c.members.get(viewer.id);
        return obj("id", c.id, "name", c.name, "has_name", c.hasName, "created_at", time(c.created),
                "updated_at", time(c.updated), "priority", c.priority, "direct", false, "type", c.type,
                "public", c.isPublic, "managed", c.managed, "subscribe", m != null && m.subscribe,
                "admin", m != null && m.admin, "read", m != null && m.read, "write", m != null && m.write,
                "invited", m != null && m.invited);
    }

    JsonObject channelUser(Channel c, User u) {
        Member m = c.members.get(u.id);
        JsonObject o = json(u);
        for (Map.Entry<String, JsonElement> e : obj("admin", m.admin, "read", m.read, "write", m.write,
                "invited", m.invited, "requested", false, "subscribe", m.subscribe).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    JsonObject json(Message m) {
        JsonObject o = obj("id", m.id, "type", m.type, "created_at", time(m.created), "updated_at", time(m.updated),
                "user", json(users.get(m.senderId)), "channel_id", m.channelId != null ? m.channelId : "user:" + m.receiverId,
                "duration", m.duration, "completed", true, "data", m.data);
        if (m.receiverId != null) o.add("receiver", json(users.get(m.receiverId)));
        if ("text".equals(m.type)) o.add("text", m.data.get("text"));
        if ("location".equals(m.type)) {
            JsonObject location = m.data.getAsJsonObject("location");
            o.add("latitude", location.get("latitude"));
            o.add("longitude", location.get("longitude"));
        }
        if ("attachment".equals(m.type)) {
            for (String k : new String[]{"attachment_id", "size", "filename", "content_type", "thumbnail_url"}) o.add(k, m.data.get(k));
        }
        return o;
    }
}
