// Stand-in for the app's server (part of StubServer): the voice messages the native voice engine (its stand-in in
// stubs/native) uploads and fetches. This comment is the contract between the two.
//
// UPLOAD (the signed trigger the SDK prepares in WellaNorMessageRecorder.getVoiceMessageData; the payload it hands
// to native startRecord/uploadFailedMessage is "channel=<channelId>\n<query>\n<json>"):
//   POST <server>apps/<appId>/channels/<channelId>/messages?<query>     query = payload line 2 verbatim
//   Authorization: Bearer <JWT from the WellaNorClient.signJwt() up-call>   (identifies the sender: sub = session token)
//   Content-Type: multipart/form-data; boundary=...
//     part "message"  : payload line 3 byte for byte ({"type":"voice","message_id":..,"data":{..},"media_server":..})
//     part "audio"    : filename "<messageId>.wav", Content-Type audio/wav: a RIFF/WAVE PCM recording
//     part "duration" : optional, seconds as a decimal, used only when "audio" is not RIFF/WAVE
//   channelId is a channel id or user:<userId> (a direct message); ':' may be sent literally or as %3A.
//   Checks: 401 bad JWT or unknown session; 401 auth_key != app key or auth_signature != hex HMAC-SHA256(app secret,
//   "POST\n/apps/<appId>/channels/<channelId>/messages\n" + query up to "&auth_signature="); 404 wrong app id or a
//   channel/user the sender can't post to; 400 missing part, body_md5 != hex MD5 of the "message" part, not a voice
//   JSON with message_id, or no duration. No timestamp window (a retry resends the payload signed at recording time).
//   Errors are {"error":"<text>"}. 200 answers the stored message JSON (id = message_id, type voice, duration in
//   seconds = WAVE data bytes / byte rate, completed true), which is also announced over ws/media to the channel's
//   other members or the direct message's receiver: message:create, then message:update (it arrived whole, the talk
//   has ended). The sender's own sessions get neither. Re-uploading a stored
//   message_id answers 200 with the stored message and announces nothing.
//
// DOWNLOAD (native startPlay(messageId, token), token = ApiClient.createSessionJwt(); a bare session token also does):
//   GET <server>messages/<messageId>/audio?token=<token>     (or Authorization: Bearer <token>)
//   200 the audio bytes as uploaded, Content-Type as uploaded, header X-Duration: <seconds>;
//   401 bad/missing token; 404 unknown message, not a voice message, or not visible to the token's user.
package io.wellanor.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class VoiceHandler {
    private final StubServer server;
    private final Store store;

    VoiceHandler(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    MockResponse upload(StubServer.Req r, String appId, String channelId) {
        String authorization = r.raw.getHeader("Authorization");
        Store.User sender = authorization == null ? null : server.userForToken(authorization.replaceFirst("^Bearer ", ""));
        if (sender == null) return server.error(401, "Invalid token");
        String path = r.raw.getPath(), query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        int sig = query.indexOf("&auth_signature=");
        if (!store.appKey.equals(r.query("auth_key")) || sig < 0) return server.error(401, "Unknown auth_key or no signature");
        String signed = "POST\n/apps/" + appId + "/channels/" + channelId + "/messages\n" + query.substring(0, sig);
        if (!hex(hmac(signed)).equals(r.query("auth_signature"))) return server.error(401, "Invalid signature");
        if (!store.appId.equals(appId)) return server.error(404, "Unknown app");

        Store.Channel channel = null;
        Store.User receiver = null;
        if (channelId.startsWith("user:")) {
            receiver = store.users.get(channelId.substring(5));
            if (receiver == null || !receiver.teamId.equals(sender.teamId)) return server.error(404, "User not found");
        } else {
            channel = store.channels.get(channelId);
            if (channel == null || !store.joined(channel, sender)) return server.error(404, "Channel not found");
        }

        StubServer.Part message = null, audio = null, duration = null;
        for (StubServer.Part part : StubServer.multipart(r)) {
            if ("message".equals(part.name)) message = part;
            if ("audio".equals(part.name)) audio = part;
            if ("duration".equals(part.name)) duration = part;
        }
        if (message == null || audio == null) return server.error(400, "The message and audio parts are required");
        if (!hex(digest("MD5", message.body)).equals(r.query("body_md5"))) return server.error(400, "body_md5 doesn't match");
        JsonObject json = JsonParser.parseString(new String(message.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String id = Store.str(json, "message_id");
        if (!"voice".equals(Store.str(json, "type")) || id == null) return server.error(400, "Not a voice message");
        Store.Message stored = store.messagesById.get(id);
        if (stored != null) return server.ok(store.json(stored));

        float seconds = wavDuration(audio.body);
        if (seconds < 0 && duration != null) seconds = Float.parseFloat(new String(duration.body, StandardCharsets.UTF_8).trim());
        if (seconds < 0) return server.error(400, "Audio is not RIFF/WAVE and no duration was given");
        Store.Message m = server.newMessage(id, "voice", sender, channel, receiver);
        if (json.has("data") && json.get("data").isJsonObject()) m.data = json.getAsJsonObject("data");
        m.duration = seconds;
        m.audio = audio.body;
        m.audioType = audio.contentType != null ? audio.contentType : "audio/wav";
        return server.publish(m);
    }

    MockResponse download(StubServer.Req r, String messageId) {
        String token = r.query("token"), authorization = r.raw.getHeader("Authorization");
        if (token == null && authorization != null) token = authorization.replaceFirst("^Bearer ", "");
        Store.User user = server.userForToken(token);
        if (user == null) return server.error(401, "Invalid token");
        Store.Message m = store.messagesById.get(messageId);
        if (m == null || m.audio == null || !store.visible(m, user)) return server.error(404, "Voice message not found");
        return new MockResponse().setHeader("Content-Type", m.audioType).setHeader("X-Duration", String.valueOf(m.duration))
                .setBody(new Buffer().write(m.audio));
    }

    /** Seconds of a RIFF/WAVE file (data chunk bytes / byte rate), or -1 when it isn't one. */
    static float wavDuration(byte[] wav) {
        if (wav.length < 12 || !new String(wav, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
                || !new String(wav, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE")) return -1;
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = 0;
        for (int at = 12; at + 8 <= wav.length; ) {
            String id = new String(wav, at, 4, StandardCharsets.ISO_8859_1);
            long size = b.getInt(at + 4) & 0xffffffffL;
            if (id.equals("fmt ") && at + 16 <= wav.length) byteRate = b.getInt(at + 16) & 0xffffffffL;
            if (id.equals("data")) {
                long bytes = Math.min(size, wav.length - at - 8);   // a streamed WAVE may leave the size unset
                return byteRate == 0 ? -1 : (float) bytes / byteRate;
            }
            at += 8 + size + (size & 1);
        }
        return -1;
    }

    private byte[] hmac(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(store.appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) { return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest)); }
}
