package io.wellanor.modulo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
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

import dagger.android.AndroidInjection;
import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.Member;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.managers.AppStateManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.bluetooth.BleDevice;
import io.wellanor.modulo.model.bluetooth.device.PrymeBluBth500;
import io.wellanor.modulo.receivers.PushToTalkReceiver;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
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
        // Robolectric moves the clock on by a frame at each redraw, and through a whole animation: a list that a late
        // reply redraws mid-click would fire the app's click and hold timers early. Frames take 1 ms, animations none.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        ValueAnimator.setDurationScale(0);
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
        return new Member(server, "ben@harbor.test", "ben-secret-2").sendVoice(dockOps, seconds).get("id").getAsString();
    }

    /** Ben posts a text message to Dock Ops over the server's REST; the server's message JSON. */
    protected static JsonObject benWrites(String text) throws Exception {
        return new Member(server, "ben@harbor.test", "ben-secret-2").sendText("channels/" + dockOps, text);
    }

    protected static Notification notificationTitled(String title) {
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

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
