package io.wellanor.wellanorSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.wellanor.stubserver.StubServer;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.exceptions.WellaNorRecorderException;
import io.wellanor.wellanorSdk.interfaces.WellaNorPlayerEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorRecorderEventListener;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice messages through WellaNorMessageRecorder and WellaNorMessagePlayer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
    private StubServer server;
    private int port;
    private WellaNorClient client;
    private WellaNorChannel channel;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a fixed port (MockWebServer reuses its address then), so that the server can come back on it
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = start(port);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        WellaNorClient.Initialize(app, new WellaNorConfiguration(server.url(), "harbor-crew", server.appId(),
                server.appKey(), server.appSecret()));
        client = WellaNorClient.getInstance();
        client.login("ada@harbor.test", "ada-secret-1");
        channel = client.getChannels(1, 10).getResult().get(0);
        client.getMessageRecorder().setRecorderEventListener(new WellaNorRecorderEventListener() {
            @Override public void onRecorderEvent(WellaNorRecorderEvent event, WellaNorMessage message) { events.add(event.name()); }
            @Override public void onRecordingFailed(WellaNorRecorderException e, WellaNorMessage message) { events.add("FAILED " + e.getErrorCode()); }
            @Override public void onUploadFailed(WellaNorRecorderException e, WellaNorMessage message) { events.add("UPLOAD_FAILED " + e.getErrorCode()); }
        });
    }

    @After
    public void tearDown() throws Exception {
        WellaNorClient.Reset();
        server.close();
    }

    @Test
    public void recordedMessageReachesAnotherClientAndPlaysBack() throws Exception {
        BlockingQueue<String> ben = listen("ben@harbor.test", "ben-secret-2");
        WellaNorMessage sent = client.getMessageRecorder().startRecording(channel);
        await("START");
        Thread.sleep(1000);
        float duration = client.getMessageRecorder().stopRecording();
        await("UPLOAD_FINISH");
        assertEquals(List.of("START", "FINISH", "UPLOAD_START", "UPLOAD_FINISH"), events);
        assertTrue(duration >= 0.9f && duration < 1.5f);

        JsonObject frame = JsonParser.parseString(ben.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        JsonObject data = frame.getAsJsonObject("data");
        assertEquals("message:create", frame.get("event").getAsString());
        assertEquals(sent.id, data.get("id").getAsString());
        assertEquals("voice", data.get("type").getAsString());
        assertEquals(duration, data.get("duration").getAsFloat(), 0.01f);

        events.clear();
        WellaNorMessagePlayer player = client.getMessagePlayer();
        player.setPlayerEventListener(new PlayerEvents());
        player.playMessage(sent);
        await("STARTED");
        player.pause();
        await("PAUSED");
        assertTrue(player.isPaused());
        player.resume();
        await("FINISHED");
        assertEquals(List.of("DOWNLOAD_STARTED", "DOWNLOAD_FINISHED", "STARTED", "PAUSED", "RESUMED", "FINISHED"), events);
    }

    @Test
    public void uploadWhileServerIsDownFailsAndIsSentAgainOnceItIsBack() throws Exception {
        server.close();
        WellaNorMessage sent = client.getMessageRecorder().startRecording(channel);
        await("START");
        client.getMessageRecorder().stopRecording();
        await("UPLOAD_FAILED 601");
        assertTrue(client.getMessageRecorder().getFailedUploadMessagesQueue().contains(sent));

        // the server comes back with its seed state only, so the user signs in again
        server = start(port);
        client.clearCurrentUser();
        client.login("ada@harbor.test", "ada-secret-1");
        events.clear();
        assertTrue(client.getMessageRecorder().uploadFailedMessage(sent));
        await("UPLOAD_FINISH");
        assertTrue(client.getMessageRecorder().getFailedUploadMessagesQueue().isEmpty());
    }

    private static StubServer start(int port) throws Exception {
        return StubServer.start(port, new InputStreamReader(new FileInputStream("stubs/seed.json"), StandardCharsets.UTF_8));
    }

    /** Runs the main looper, where the SDK posts its events, until the event has arrived. */
    private void await(String event) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !events.contains(event); Thread.sleep(10)) {
            assertTrue(events + " lacks " + event, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The ws/media frames another user of the team receives, signed in over plain HTTP. */
    private BlockingQueue<String> listen(String email, String password) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String login = http.newCall(new Request.Builder().url(server.url() + "users/login")
                .header("Authorization", "Bearer " + jwt("dom", "harbor-crew"))
                .post(RequestBody.create(MediaType.get("application/json"),
                        "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}")).build()).execute().body().string();
        String token = JsonParser.parseString(login).getAsJsonObject().get("token").getAsString();
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        http.newWebSocket(new Request.Builder().url(server.url().replace("http:", "ws:") + "ws/media/" + jwt("sub", token)
                + "?client=java-client&protocol=5").build(), new WebSocketListener() {
            @Override public void onMessage(WebSocket socket, String text) { frames.add(text); }
        });
        return frames;
    }

    private String jwt(String claim, String value) {
        return Jwts.builder().setId(UUID.randomUUID().toString()).setIssuer(server.appKey()).setIssuedAt(new Date())
                .claim(claim, value).signWith(SignatureAlgorithm.HS256, server.appSecret().getBytes()).compact();
    }

    private class PlayerEvents implements WellaNorPlayerEventListener {
        @Override public void onMessagePlaybackDownloadRequested(WellaNorMessage message) { events.add("DOWNLOAD_REQUESTED"); }
        @Override public void onMessagePlaybackDownloadStarted(WellaNorMessage message) { events.add("DOWNLOAD_STARTED"); }
        @Override public void onMessagePlaybackDownloadFinished(WellaNorMessage message) { events.add("DOWNLOAD_FINISHED"); }
        @Override public void onMessagePlaybackInterrupted(WellaNorMessage message) { events.add("INTERRUPTED"); }
        @Override public void onMessagePlaybackInterruptionEnded(WellaNorMessage message) { events.add("INTERRUPTION_ENDED"); }
        @Override public void onMessagePlaybackStarted(WellaNorMessage message) { events.add("STARTED"); }
        @Override public void onMessagePlaybackPaused(WellaNorMessage message) { events.add("PAUSED"); }
        @Override public void onMessagePlaybackResumed(WellaNorMessage message) { events.add("RESUMED"); }
        @Override public void onMessagePlaybackFinished(WellaNorMessage message) { events.add("FINISHED"); }
        @Override public void onMessagePlaybackStopped(WellaNorMessage message) { events.add("STOPPED"); }
        @Override public void onMessagePlaybackFailed(WellaNorMessage message, WellaNorException e) { events.add("FAILED " + e.getErrorCode()); }
    }
}
