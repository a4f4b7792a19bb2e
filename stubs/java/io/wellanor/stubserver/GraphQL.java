// Stand-in for the app's server (part of StubServer): POST graphiql. No general GraphQL engine: the documents the
// SDK builds (MutationBuilder, WellaNorClient) are recognised by their field names, their input literals are read
// out of the document, and each answers with the selection the SDK parses.
package io.wellanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

import static io.wellanor.stubserver.Store.obj;

final class GraphQL {
    private static final Pattern SUBDOMAIN = Pattern.compile("[a-z0-9][a-z0-9-]*");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final StubServer server;
    private final Store store;

    GraphQL(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    MockResponse handle(StubServer.Req r) {
        Map<String, String> form = r.form();
        String doc = form.get("query");
        if (doc == null) return server.error(400, "A query is required");
        JsonObject data = new JsonObject();
        if (doc.contains("getConversationMessages")) {
            if (r.user == null) return failure("You need to sign in first");
            JsonObject variables = JsonParser.parseString(form.getOrDefault("variables", "{}")).getAsJsonObject();
            data.add("viewer", obj("conversation", obj("messages", conversation(r.user, variables))));
        } else if (args(doc, "startPhoneNumberVerification") != null) {
            data.add("startPhoneNumberVerification", startVerification(input(doc, "startPhoneNumberVerification")));
        } else if (args(doc, "verifyPhoneNumberCode") != null) {
            data.add("verifyPhoneNumberCode", verify(input(doc, "verifyPhoneNumberCode")));
        } else if (args(doc, "registerFromRegistrationToken") != null) {
            data.add("registerFromRegistrationToken", register(input(doc, "registerFromRegistrationToken")));
        } else if (r.user == null) {
            return failure("You need to sign in first");
        } else if (args(doc, "registerNewApp") != null) {
            data.add("registerNewApp", createTeam(r.user, input(doc, "registerNewApp")));
        } else if (doc.contains("confirmUserApps")) {
            data.add("confirmUserApps", obj("tokens", teams(r.user)));
        } else if (args(doc, "inviteAppUsersByPhoneNumber") != null || args(doc, "inviteAppUsersByEmailAddress") != null) {
            for (String field : new String[]{"inviteAppUsersByPhoneNumber", "inviteAppUsersByEmailAddress"}) {
                if (args(doc, field) != null) data.add(field, invite(r.user, field.endsWith("PhoneNumber"), (List<?>) args(doc, field).get("input")));
            }
        } else {
            return failure("Unknown operation");
        }
        return server.ok(obj("data", data));
    }

    private MockResponse failure(String message) {
        JsonArray errors = new JsonArray();
        errors.add(obj("message", message));
        return server.ok(obj("data", null, "errors", errors));
    }

    private static JsonObject userError(String code, String field, String message) {
        JsonArray path = new JsonArray();
        path.add("input");
        path.add(field);
        return obj("code", code, "field", field, "message", message, "fieldPath", path);
    }

    private static JsonObject withErrors(JsonObject payload, JsonObject... errors) {
        JsonArray list = new JsonArray();
        for (JsonObject e : errors) list.add(e);
        payload.add("userErrors", list);
        return payload;
    }

    // ---- operations -------------------------------------------------------------------------------

    private JsonObject startVerification(Map<String, Object> input) {
        String phone = phone(input);
        if (phone == null) return withErrors(obj("success", false), userError("INVALID_FORMAT", "phoneNumber", "Phone number is invalid"));
        String code = Store.code();
        store.verifications.put(phone, code);
        server.verificationCodeSent(phone, code);
        return withErrors(obj("success", true));
    }

    private JsonObject verify(Map<String, Object> input) {
        String phone = phone(input);
        String code = phone == null ? null : store.verifications.get(phone);
        JsonObject failed = obj("registrationToken", null);
        if (code == null) return withErrors(failed, userError("NOT_FOUND", "phoneNumber", "No code was requested for this number"));
        if (!code.equals(input.get("verificationCode"))) {
            return withErrors(failed, userError("INVALID_FORMAT", "verificationCode", "The verification code is wrong"));
        }
        store.verifications.remove(phone);
        String registrationToken = Store.token();
        store.registrations.put(registrationToken, phone);
        JsonArray sessions = new JsonArray();
        for (Store.User u : new ArrayList<>(store.users.values())) {
            if (phone.equals(u.phone)) {
                u.pending = false;
                sessions.add(store.sessionJson(u, store.session(u)));
            }
        }
        return withErrors(obj("registrationToken", registrationToken, "tokens", sessions));
    }

    @SuppressWarnings("unchecked")
    private JsonObject register(Map<String, Object> input) {
        Map<String, Object> app = (Map<String, Object>) input.get("app"), user = (Map<String, Object>) input.get("user");
        String phone = store.registrations.get(input.get("registrationToken"));
        if (phone == null) return withErrors(obj("token", null), userError("NOT_FOUND", "registrationToken", "Registration token not found"));
        JsonObject error = teamError(app);
        String email = user == null ? null : (String) user.get("email");
        if (error == null && email != null && !EMAIL.matcher(email).matches()) error = userError("INVALID_FORMAT", "email", "Email is invalid");
        if (error != null) return withErrors(obj("token", null), error);
        store.registrations.remove(input.get("registrationToken"));
        Store.User u = store.addUser(store.addTeam((String) app.get("name"), (String) app.get("subdomain")), (String) user.get("name"), email, phone);
        u.admin = true;
        return withErrors(obj("token", store.sessionJson(u, store.session(u))));
    }

    @SuppressWarnings("unchecked")
    private JsonObject createTeam(Store.User me, Map<String, Object> input) {
        Map<String, Object> app = (Map<String, Object>) input.get("app");
        JsonObject error = teamError(app);
        if (error != null) return withErrors(obj("token", null), error);
        Store.User u = store.addUser(store.addTeam((String) app.get("name"), (String) app.get("subdomain")), me.name, me.email, me.phone);
        u.password = me.password;
        u.admin = true;
        return withErrors(obj("token", store.sessionJson(u, store.session(u))));
    }

    private JsonObject teamError(Map<String, Object> app) {
        String subdomain = app == null ? null : (String) app.get("subdomain");
        if (subdomain == null || !SUBDOMAIN.matcher(subdomain).matches()) return userError("INVALID_FORMAT", "subdomain", "Subdomain is invalid");
        if (store.teamBySubdomain(subdomain) != null) return userError("ALREADY_TAKEN", "subdomain", "Subdomain is already taken");
        return null;
    }

    /** A new session for every team the signed-in person belongs to (same phone number, else same email), so each outlives the logout that a team switch does first. */
    private JsonArray teams(Store.User me) {
        JsonArray sessions = new JsonArray();
        for (Store.User u : store.users.values()) {
            boolean same = u == me || (me.phone != null ? me.phone.equals(u.phone) : me.email != null && me.email.equalsIgnoreCase(u.email));
            if (same && !u.pending) sessions.add(store.sessionJson(u, store.session(u)));
        }
        return sessions;
    }

    @SuppressWarnings("unchecked")
    private JsonObject invite(Store.User me, boolean byPhone, List<?> inputs) {
        Store.Team team = store.teams.get(me.teamId);
        JsonArray users = new JsonArray();
        List<JsonObject> errors = new ArrayList<>();
        for (Object o : inputs) {
            Map<String, Object> in = (Map<String, Object>) o;
            String phone = byPhone ? phone(in) : null, email = byPhone ? null : (String) in.get("email");
            String field = byPhone ? "phoneNumber" : "email";
            if (byPhone ? phone == null : email == null || !EMAIL.matcher(email).matches()) {
                errors.add(userError("INVALID_FORMAT", field, field + " is invalid"));
                continue;
            }
            boolean taken = false;
            for (Store.User u : store.teamUsers(team.id)) taken |= byPhone ? phone.equals(u.phone) : email.equalsIgnoreCase(u.email);
            if (taken) {
                errors.add(userError("ALREADY_TAKEN", field, field + " is already in the team"));
                continue;
            }
            Store.User u = store.addUser(team, (String) in.get("name"), email, phone);
            u.pending = true;
            server.log("invitation to " + team.name + " sent to " + (byPhone ? phone : email));
            users.add(store.json(u));
        }
        return withErrors(obj("users", users), errors.toArray(new JsonObject[0]));
    }

    /** Direct-message history with rawUserId, newest first, count per page after the cursor (a message id). */
    private JsonObject conversation(Store.User me, JsonObject variables) {
        String partner = Store.str(variables, "rawUserId"), after = Store.str(variables, "after");
        int count = variables.has("count") ? variables.get("count").getAsInt() : 25;
        String afterId = after == null ? null : new String(Base64.getDecoder().decode(after));
        JsonArray edges = new JsonArray();
        boolean past = afterId == null, more = false;
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            Store.Message m = store.messages.get(i);
            if (m.channelId != null || !(m.senderId.equals(me.id) && m.receiverId.equals(partner)
                    || m.senderId.equals(partner) && m.receiverId.equals(me.id))) continue;
            if (!past) {
                past = m.id.equals(afterId);
            } else if (edges.size() == count) {
                more = true;
                break;
            } else {
                JsonObject node = store.json(m);
                for (String k : new String[]{"type", "channel_id", "data"}) node.remove(k);
                node.addProperty("__typename", typename(m.type));
                edges.add(obj("cursor", Base64.getEncoder().encodeToString(m.id.getBytes()), "node", node));
            }
        }
        return obj("pageInfo", obj("hasNextPage", more), "edges", edges);
    }

    private static String typename(String type) {
        switch (type) {
            case "voice": return "AudioMessage";
            case "location": return "LocationMessage";
            case "attachment": return "AttachmentMessage";
            default: return "TextMessage";
        }
    }

    private static String phone(Map<String, Object> input) {
        Object cc = input.get("countryCode"), number = input.get("phoneNumber");
        if (!(cc instanceof Number) || !(number instanceof String)) return null;
        String digits = ((String) number).replaceAll("[^0-9]", "");
        return digits.length() < 4 || digits.length() > 14 ? null : Store.phone(((Number) cc).intValue(), digits);
    }

    // ---- reading the document's arguments ---------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Map<String, Object> input(String doc, String field) { return (Map<String, Object>) args(doc, field).get("input"); }

    /** The arguments of the first "field(...)" in the document, or null when the field isn't called. */
    static Map<String, Object> args(String doc, String field) {
        int at = doc.indexOf(field + "(");
        if (at < 0) return null;
        Literal l = new Literal(doc, at + field.length() + 1);
        Map<String, Object> args = new LinkedHashMap<>();
        while (l.skip() != ')') args.put(l.name(), l.colonValue());
        return args;
    }

    /** A reader of GraphQL input literals: objects, lists, strings, numbers, true/false/null, enums and $variables. */
    private static final class Literal {
        final String s;
        int i;

        Literal(String s, int i) { this.s = s; this.i = i; }

        char skip() {
            while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) i++;
            return s.charAt(i);
        }

        String name() {
            skip();
            int start = i;
            while (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$') i++;
            return s.substring(start, i);
        }

        Object colonValue() {
            if (skip() != ':') throw new IllegalArgumentException("':' expected at " + i);
            i++;
            return value();
        }

        Object value() {
            char c = skip();
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                while (skip() != '}') map.put(name(), colonValue());
                i++;
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                while (skip() != ']') list.add(value());
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                        else if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            if (c == '-' || Character.isDigit(c)) {
                int start = i;
                while (i < s.length() && "+-.0123456789eE".indexOf(s.charAt(i)) >= 0) i++;
                String number = s.substring(start, i);
                return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            }
            String word = name();
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : word;
        }
    }
}
