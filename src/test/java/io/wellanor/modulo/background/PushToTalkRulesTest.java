package io.wellanor.modulo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.view.KeyEvent;

import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.model.bluetooth.BleDevice;
import io.wellanor.modulo.receivers.MediaButtonReceiver;
import io.wellanor.modulo.receivers.PushToTalkReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The rules the button and notification jobs rest on. */
public class PushToTalkRulesTest extends SignedInTestBase {

    private static void click(int keyCode) {
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app(), MediaButtonReceiver.class);
        broadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        broadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }

    private boolean recordingRequested() {
        RecorderManager recorder = graph.getRecorderManager();
        return recorder.isRecordingPending() || recorder.isRecording();
    }

    private static Intent vendor(String command, int value) {
        return new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT).addCategory("android.bluetooth.headset.intent.category.companyid.85")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {command, value});
    }

    private static void silence() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
    }

    @Test
    public void mediaButtonClicksAreCountedUntilAQuietGap() throws Exception {
        signIn();
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        idleFor(200);
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        idleFor(400);   // a second click waits longer for a third
        assertNull(spoken());
        idleFor(100);
        assertEquals(second, spoken());   // nothing plays: the next conversation

        click(KeyEvent.KEYCODE_HEADSETHOOK);
        idleFor(250);
        assertFalse(recordingRequested());
        idleFor(100);   // 300 ms of quiet: one click toggles recording
        assertTrue(recordingRequested());
        idleFor(1000);
        await(() -> graph.getRecorderManager().isRecording());
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        idleFor(350);
        await(() -> !graph.getRecorderManager().isRecording());
    }

    @Test
    public void sonimAndBleKeysActOnlyWhenHeldPastTheClickTime() throws Exception {
        signIn();
        broadcast(new Intent("com.sonim.intent.action.PTT_KEY_DOWN"));
        idleFor(150);
        broadcast(new Intent("com.sonim.intent.action.PTT_KEY_UP"));
        idleFor(1000);
        assertFalse(recordingRequested());
        BleDevice ble = connectBleButton();
        press(ble, 1);
        idleFor(100);
        press(ble, 0);
        idleFor(1000);
        assertFalse(recordingRequested());

        // Without an emergency conversation the SOS key arms nothing.
        broadcast(new Intent("com.sonim.intent.action.SOS_KEY_DOWN"));
        idleFor(1000);
        assertFalse(recordingRequested());
        broadcast(new Intent("com.sonim.intent.action.SOS_KEY_UP"));

        // Click-to-talk: a PTT click toggles recording.
        new SettingsManager(app()).setPushToTalkEnabled(false);
        broadcast(new Intent("com.sonim.intent.action.PTT_KEY_CLICK"));
        assertTrue(recordingRequested());
    }

    @Test
    public void pushToTalkRequestsAreGatedBySource() throws Exception {
        signIn();
        PushToTalkReceiver.Companion.SendRequest(app(), PushToTalkReceiver.ACTION_CONVERSATION_NEXT, "ptt.source.unknown");
        broadcast(new Intent("none"));
        assertNull(spoken());

        connectBleButton();   // the BLE button now speaks for the headset: media keys and the SCO channel key are ignored
        click(KeyEvent.KEYCODE_MEDIA_NEXT);
        broadcast(vendor("CHAN", 0));
        assertNull(spoken());
        broadcast(vendor("TALK", 1));   // the talk key's hold is sent as the BLE button's own
        idleFor(300);
        assertTrue(recordingRequested());
        broadcast(vendor("TALK", 0));

        PushToTalkReceiver.Companion.SendRequest(app(), PushToTalkReceiver.ACTION_CONVERSATION_NEXT, PushToTalkReceiver.SOURCE_BLUETOOTH_LE);
        broadcast(new Intent("none"));
        assertEquals(second, spoken());
        PushToTalkReceiver.Companion.SendRequest(app(), PushToTalkReceiver.ACTION_CONVERSATION_PREVIOUS, PushToTalkReceiver.SOURCE_HARDWARE_BUTTON);
        broadcast(new Intent("none"));
        assertEquals(first, spoken());
    }

    @Test
    public void passiveNotificationsGroupPerConversationAndAreHeldBackWhileAListIsShown() throws Exception {
        signIn();
        Seen seen = new Seen();
        org.greenrobot.eventbus.EventBus.getDefault().register(seen);
        benWrites("held back: the list is on screen");
        await(() -> seen.messages == 1);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(seen);
        toBackground();
        benWrites("first while away");
        await(() -> notificationTitled("Dock Ops") != null);
        assertEquals("1 missed message from Ben Cole", text(notificationTitled("Dock Ops")));
        benWrites("second while away");
        await(() -> text(notificationTitled("Dock Ops")).startsWith("2"));

        notificationTitled("Dock Ops").deleteIntent.send();
        broadcast(new Intent("none"));
        assertNull(notificationTitled("Dock Ops"));
        benWrites("after the dismissal");
        await(() -> notificationTitled("Dock Ops") != null);
        assertEquals("1 missed message from Ben Cole", text(notificationTitled("Dock Ops")));
    }

    /** Counts the messages the app is told of. */
    public static class Seen {
        volatile int messages;

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(io.wellanor.modulo.event.ClientMessageEvent event) { messages++; }
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
