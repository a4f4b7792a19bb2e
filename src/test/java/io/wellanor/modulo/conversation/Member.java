package io.wellanor.modulo.conversation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.wellanor.stubserver.StubServer;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Another member of the team, signed in over plain HTTP (as VoiceMessageTest's listener). */
final class Member {
    private final OkHttpClient http = new OkHttpClient();
    private final StubServer server;
    private final String token;
    final String id;

    Member(StubServer server, String email, String password) throws IOException {
        this.server = server;
        JsonObject login = call("users/login", jwt("dom", "harbor-crew"), "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        token = login.get("token").getAsString();
        id = login.getAsJsonObject("user").get("id").getAsString();
    }

    /** Posts a text message to "channels/<id>" or "channels/user:<id>". */
    JsonObject sendText(String conversationPath, String text) throws IOException {
        return call(conversationPath + "/messages", jwt("sub", token), "{\"type\":\"text\",\"data\":{\"text\":\"" + text + "\"}}");
    }

    /** The id of the member's channel with that name. */
    String channel(String name) throws IOException {
        String body = http.newCall(new Request.Builder().url(server.url() + "channels")
                .header("Authorization", "Bearer " + jwt("sub", token)).build()).execute().body().string();
        for (JsonElement c : JsonParser.parseString(body).getAsJsonArray()) {
            if (name.equals(c.getAsJsonObject().get("name").getAsString())) return c.getAsJsonObject().get("id").getAsString();
        }
        throw new AssertionError("no channel " + name);
    }

    private JsonObject call(String path, String bearer, String json) throws IOException {
        String body = http.newCall(new Request.Builder().url(server.url() + path).header("Authorization", "Bearer " + bearer)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private String jwt(String claim, String value) {
        return Jwts.builder().setId(UUID.randomUUID().toString()).setIssuer(server.appKey()).setIssuedAt(new Date())
                .claim(claim, value).signWith(SignatureAlgorithm.HS256, server.appSecret().getBytes()).compact();
    }
}
