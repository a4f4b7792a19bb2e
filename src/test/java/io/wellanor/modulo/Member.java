package io.wellanor.modulo;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.wellanor.stubserver.StubServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Another member of the team, signed in over plain HTTP: what that member's app sends to the server and reads from it. */
public final class Member {
    private final OkHttpClient http = new OkHttpClient();
    private final StubServer server;
    private final String token;
    public final String id;

    public Member(StubServer server, String email, String password) throws IOException {
        this.server = server;
        JsonObject login = call("users/login", jwt("dom", "harbor-crew"), "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        token = login.get("token").getAsString();
        id = login.getAsJsonObject("user").get("id").getAsString();
    }

    /** Posts a text message to "channels/<id>" or "channels/user:<id>". */
    public JsonObject sendText(String conversationPath, String text) throws IOException {
        return send(conversationPath, "{\"type\":\"text\",\"data\":{\"text\":\"" + text + "\"}}");
    }

    public JsonObject send(String conversationPath, String json) throws IOException {
        return call(conversationPath + "/messages", jwt("sub", token), json);
    }

    /** Edits (PUT, with a JSON body) or removes (DELETE, body null) one of the member's messages. */
    public void change(String method, String messageId, String json) throws IOException {
        execute(new Request.Builder().url(server.url() + "messages/" + messageId).header("Authorization", "Bearer " + jwt("sub", token))
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json)));
    }

    public JsonObject sendFile(String conversationPath, String filename, byte[] content) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, RequestBody.create(MediaType.get("application/octet-stream"), content)).build();
        return JsonParser.parseString(execute(new Request.Builder().url(server.url() + conversationPath + "/attachments")
                .header("Authorization", "Bearer " + jwt("sub", token)).post(body))).getAsJsonObject();
    }

    /** Uploads a voice message of that many seconds (16 kHz 16-bit mono WAVE) to a channel id or "user:<id>", signed
     *  as the voice engine does (see VoiceHandler). */
    public JsonObject sendVoice(String channelId, float seconds) throws Exception {
        String id = UUID.randomUUID().toString();
        byte[] message = ("{\"type\":\"voice\",\"message_id\":\"" + id + "\",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
        int bytes = (int) (seconds * 32000);
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        String path = "apps/" + server.appId() + "/channels/" + channelId + "/messages";
        String query = "auth_key=" + server.appKey() + "&body_md5=" + hex(MessageDigest.getInstance("MD5").digest(message));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(server.appSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        query += "&auth_signature=" + hex(mac.doFinal(("POST\n/" + path + "\n" + query).getBytes(StandardCharsets.UTF_8)));
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("message", null, RequestBody.create(MediaType.get("application/json"), message))
                .addFormDataPart("audio", id + ".wav", RequestBody.create(MediaType.get("audio/wav"), wav.array())).build();
        String answer = execute(new Request.Builder().url(server.url().replace("/v1/", "/") + path + "?" + query)
                .header("Authorization", "Bearer " + jwt("sub", token)).post(body));
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    private static String hex(byte[] digest) { return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest)); }

    /** A conversation's messages at the server, newest first ("channels/<id>" or "channels/user:<id>"). */
    public JsonArray history(String conversationPath) throws IOException {
        return list(conversationPath + "/messages");
    }

    public JsonArray list(String path) throws IOException {
        return JsonParser.parseString(execute(new Request.Builder().url(server.url() + path)
                .header("Authorization", "Bearer " + jwt("sub", token)))).getAsJsonArray();
    }

    /** The id of the member's channel with that name. */
    public String channel(String name) throws IOException {
        for (JsonElement c : list("channels")) {
            if (name.equals(c.getAsJsonObject().get("name").getAsString())) return c.getAsJsonObject().get("id").getAsString();
        }
        throw new AssertionError("no channel " + name);
    }

    private JsonObject call(String path, String bearer, String json) throws IOException {
        String body = execute(new Request.Builder().url(server.url() + path).header("Authorization", "Bearer " + bearer)
                .post(RequestBody.create(MediaType.get("application/json"), json)));
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** The server's answer, which must be 200 (or 204, none). */
    private String execute(Request.Builder request) throws IOException {
        try (Response response = http.newCall(request.build()).execute()) {
            assertTrue("answered " + response.code(), response.code() == 200 || response.code() == 204);
            return response.body().string();
        }
    }

    private String jwt(String claim, String value) {
        return Jwts.builder().setId(UUID.randomUUID().toString()).setIssuer(server.appKey()).setIssuedAt(new Date())
                .claim(claim, value).signWith(SignatureAlgorithm.HS256, server.appSecret().getBytes()).compact();
    }
}
