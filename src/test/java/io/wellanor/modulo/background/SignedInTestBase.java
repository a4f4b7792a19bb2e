package io.wellanor.modulo.background;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dagger.android.AndroidInjection;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.managers.AppStateManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.bluetooth.BleDevice;
import io.wellanor.modulo.model.bluetooth.device.PrymeBluBth500;
import io.wellanor.modulo.receivers.PushToTalkReceiver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Before;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Ada signed in through the launcher, with the service running; the device's side of her session. */
public abstract class SignedInTestBase extends AppTestBase {
    protected Activity[] started;
    private static String dockOps;
    /** The selected conversation after sign-in, and the one after it. */
    protected String first, second;
    /** The app's own singletons, as its receivers get them injected. */
    protected PushToTalkReceiver graph;

    @Before
    public void grantRecordAudio() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Ada signed in earlier; the launcher restores her session and shows the lists, the service runs. */
    protected void signIn() throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");
        InitializationActivity launcher = launch(InitializationActivity.class, null);
        MainActivity main = follow(launcher);
        waitForText(main, "Dock Ops");
        started = new Activity[] {launcher, main};
        dockOps = ((GroupConversation) conversation("Dock Ops")).getTarget().id;
        // The recent list is ordered by the last message, which earlier tests of the class move.
        List<Conversation> recent = ConversationManager.getInstance().getConversations();
        assertEquals(recent.get(0), ConversationManager.getInstance().getSelectedConversation());
        first = recent.get(0).getName();
        second = recent.get(1).getName();
        graph = new PushToTalkReceiver();
        AndroidInjection.inject(graph, app());
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** The user leaves the app: its activities stop. */
    protected void toBackground() {
        for (Activity activity : started) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        assertFalse(AppStateManager.getInstance().isAppInForeground());
    }

    protected static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    protected static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    protected static Conversation conversation(String name) {
        for (Conversation c : ConversationManager.getInstance().getConversations()) if (name.equals(c.getName())) return c;
        throw new AssertionError(name);
    }

    protected static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while the app's clock runs on (its tones and timeouts are delayed posts). */
    protected static void await(java.util.function.BooleanSupplier condition) {
        waitFor(() -> { idleFor(20); return condition.getAsBoolean(); });
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Ben, signed in over plain HTTP, uploads a voice message to Dock Ops the way the voice engine does. */
    protected static String benSpeaks(int seconds) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String token = benToken(http);
        String id = UUID.randomUUID().toString();
        byte[] message = ("{\"type\":\"voice\",\"message_id\":\"" + id + "\",\"data\":{}}").getBytes(UTF_8);
        byte[] wav = new byte[44 + 16000 * seconds];   // 8 kHz, 16-bit mono silence
        java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 16000 * seconds)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000 * seconds);
        String path = "apps/" + server.appId() + "/channels/" + dockOps + "/messages";
        String query = "auth_key=" + server.appKey() + "&body_md5=" + hex(MessageDigest.getInstance("MD5").digest(message));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(server.appSecret().getBytes(UTF_8), "HmacSHA256"));
        String signature = hex(mac.doFinal(("POST\n/" + path + "\n" + query).getBytes(UTF_8)));
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("message", null, RequestBody.create(null, message))
                .addFormDataPart("audio", id + ".wav", RequestBody.create(MediaType.get("audio/wav"), wav)).build();
        assertEquals(200, http.newCall(new Request.Builder().url(server.url() + path + "?" + query + "&auth_signature=" + signature)
                .header("Authorization", "Bearer " + token).post(body).build()).execute().code());
        return id;
    }

    private static String benToken(OkHttpClient http) throws Exception {
        return JsonParser.parseString(http.newCall(new Request.Builder().url(server.url() + "users/login")
                .header("Authorization", "Bearer " + jwt("dom", "harbor-crew"))
                .post(RequestBody.create(MediaType.get("application/json"), "{\"email\":\"ben@harbor.test\",\"password\":\"ben-secret-2\"}"))
                .build()).execute().body().string()).getAsJsonObject().get("token").getAsString();
    }

    private static String jwt(String claim, String value) {
        return Jwts.builder().setId(UUID.randomUUID().toString()).setIssuer(server.appKey()).setIssuedAt(new Date())
                .claim(claim, value).signWith(SignatureAlgorithm.HS256, server.appSecret().getBytes()).compact();
    }

    /** Ben posts a text message to Dock Ops over the server's REST; the server's message JSON. */
    protected static JsonObject benWrites(String text) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String path = "channels/" + dockOps + "/messages";
        return JsonParser.parseString(http.newCall(new Request.Builder().url(server.url() + path)
                .header("Authorization", "Bearer " + jwt("sub", benToken(http)))
                .post(RequestBody.create(MediaType.get("application/json"), "{\"type\":\"text\",\"data\":{\"text\":\"" + text + "\"}}"))
                .build()).execute().body().string()).getAsJsonObject();
    }

    protected static Notification notificationTitled(String title) {
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

    private static String hex(byte[] bytes) { return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes)); }

    /** Connects Ada's BLE button (a Pryme BT500) through the app's controller, as the device reports it. */
    protected BleDevice connectBleButton() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BleDevice ble = new BleDevice(device, new PrymeBluBth500());
        graph.getBleManager().connect(ble);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        graph.getBleManager().getConnection().onServicesDiscovered(shadowOf(device).getBluetoothGatts().get(0), BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(graph.getBleManager().isConnected());
        return ble;
    }

    /** The BLE button's characteristic changes as the device reports a press (1) or release (0). */
    protected void press(BleDevice ble, int value) {
        android.bluetooth.BluetoothGattCharacteristic buttons = new android.bluetooth.BluetoothGattCharacteristic(PrymeBluBth500.Companion.getBUTTONS_UUID(), 0, 0);
        buttons.setValue(new byte[] {(byte) value});
        graph.getBleManager().getConnection().onCharacteristicChanged(null, buttons);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
