package io.wellanor.modulo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.channel.ConversationActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.managers.AudioFocusManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.model.bluetooth.BleDevice;
import io.wellanor.modulo.receivers.PushToTalkReceiver;
import io.wellanor.modulo.service.FirebaseNotificationService;
import io.wellanor.modulo.utility.PreferenceUtility;

import java.util.List;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

/** Jobs the device drives while a user is signed in: service, notifications, buttons, audio, push, calls. */
public class BackgroundJobsTest extends SignedInTestBase {

    /** The service's control notification and its actions. */
    @Test
    public void controlNotificationActionsDriveTheApp() throws Exception {
        signIn();
        assertEquals(first, controlText(R.id.label_channel_name));
        assertEquals("Recent Channels", controlText(R.id.label_channel_list));

        tapControl(R.id.button_next);
        assertEquals(second, spoken());
        assertEquals(second, controlText(R.id.label_channel_name));
        tapControl(R.id.button_previous);
        assertEquals(first, spoken());
        tapControl(R.id.button_shuffle);
        assertEquals("Favorite Channels", controlText(R.id.label_channel_list));
        tapControl(R.id.button_shuffle);

        boolean headset = new SettingsManager(app()).isHeadsetControlEnabled();
        tapControl(R.id.button_headset);
        assertEquals(!headset, new SettingsManager(app()).isHeadsetControlEnabled());

        tapControl(R.id.button_record);
        idleFor(1000);   // the start tone
        waitFor(() -> graph.getRecorderManager().isRecording());
        tapControl(R.id.button_record);
        waitFor(() -> !graph.getRecorderManager().isRecording());

        toBackground();
        notification(1000).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InitializationActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The control notification as the user sees it now (each update replaces its PendingIntents). */
    private static View controls() {
        return notification(1000).bigContentView.apply(app(), new FrameLayout(app()));
    }

    private static String controlText(int id) {
        return ((TextView) controls().findViewById(id)).getText().toString();
    }

    private static void tapControl(int id) {
        controls().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A voice message arriving in the background plays under an active notification; dismissing it stops it. */
    @Test
    public void backgroundVoiceMessagePlaysWithActiveNotification() throws Exception {
        signIn();
        toBackground();
        String id = benSpeaks(3);
        await(() -> PlayerManager.getInstance().isPlaying() && id.equals(PlayerManager.getInstance().getCurrentMessage().id));
        Notification active = notification(io.wellanor.modulo.notifications.ActiveNotificationBuilder.NOTIFICATION_ID);
        assertEquals("Dock Ops", String.valueOf(active.extras.getCharSequence(Notification.EXTRA_TITLE)));

        active.deleteIntent.send();
        await(() -> !PlayerManager.getInstance().isPlaying());
        assertNull(notification(io.wellanor.modulo.notifications.ActiveNotificationBuilder.NOTIFICATION_ID));
        await(() -> MessageManager.getInstance().getReceivingConversations().isEmpty());   // its update (held while it played) ends "talking"
    }

    /** With background playback off, the message raises a passive notification whose Play and tap act. */
    @Test
    public void backgroundVoiceMessageRaisesPassiveNotification() throws Exception {
        signIn();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(PreferenceUtility.PREF_KEY_BACKGROUND_AUDIO, false).commit();
        toBackground();
        benSpeaks(1);
        await(() -> shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size() > 1);
        Notification passive = null;
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if ("Dock Ops".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) passive = n;
        assertNotNull(passive);
        assertFalse(PlayerManager.getInstance().isPlaying());
        await(() -> MessageManager.getInstance().getReceivingConversations().isEmpty());   // its update ends "talking"

        passive.actions[0].actionIntent.send();
        await(() -> PlayerManager.getInstance().isPlaying());
        passive.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Headset keys, Sonim keys and BLE presses reach PushToTalkReceiver, which acts and speaks. */
    @Test
    public void hardwareButtonsReachPushToTalk() throws Exception {
        signIn();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app(), io.wellanor.modulo.receivers.MediaButtonReceiver.class);
        broadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(second, spoken());
        for (int i = 0; i < 3; i++) broadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertTrue(spoken(), spoken().startsWith("Favorite"));   // three clicks: at once, the next list
        broadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        ConversationManager.getInstance().setSelectedList(ConversationManager.CONVERSATION_LIST_RECENT);

        broadcast(new Intent("com.sonim.intent.action.PTT_KEY_DOWN"));
        idleFor(1000);   // held past the click time, then the start tone
        await(() -> graph.getRecorderManager().isRecording());
        broadcast(new Intent("com.sonim.intent.action.PTT_KEY_UP"));
        await(() -> !graph.getRecorderManager().isRecording());

        BleDevice ble = connectBleButton();
        press(ble, 1);
        idleFor(1000);
        await(() -> graph.getRecorderManager().isRecording());
        press(ble, 0);
        await(() -> !graph.getRecorderManager().isRecording());
    }

    /** Headsets switch the sound stream; focus loss pauses and regain resumes; leaving the app resets focus. */
    @Test
    public void audioRoutingAndFocusFollowTheDevice() throws Exception {
        signIn();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals(AudioManager.STREAM_VOICE_CALL, graph.getSoundManager().getStream());
        shadowOf(audio).setOutputDevices(List.of());
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals(AudioManager.STREAM_NOTIFICATION, graph.getSoundManager().getStream());
        broadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_CONNECTION_STATE, android.bluetooth.BluetoothAdapter.STATE_CONNECTED));
        assertEquals(AudioManager.STREAM_VOICE_CALL, graph.getSoundManager().getStream());

        toBackground();
        benSpeaks(3);
        await(() -> PlayerManager.getInstance().getPlayerState() == PlayerManager.STATE_PLAYING);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await(() -> PlayerManager.getInstance().isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        await(() -> PlayerManager.getInstance().isPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(AudioFocusManager.getInstance().hasLostFocus());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(started[1]);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(started[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AudioFocusManager.getInstance().hasLostFocus());
        assertSame(AudioFocusManager.getInstance(), shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** A push message is dispatched like the websocket event; a new token is stored and registered. */
    @Test
    public void pushMessagesAndTokensReachTheApp() throws Exception {
        signIn();
        FirebaseNotificationService push = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        push.onNewToken("push-token-1");
        assertEquals("push-token-1", PreferenceUtility.getFirebaseToken());
        waitFor(() -> String.valueOf(server.notificationToken("ada@harbor.test")).contains("push-token-1"));

        toBackground();
        JsonObject message = benWrites("Crane two is free");
        await(() -> notificationTitled("Dock Ops") != null);
        String before = String.valueOf(notificationTitled("Dock Ops").extras.getCharSequence(Notification.EXTRA_TEXT));
        message.addProperty("id", "pushed-1");
        Bundle data = new Bundle();
        data.putString("event", "message:create");
        data.putString("data", message.toString());
        push.onMessageReceived(new RemoteMessage(data));

        await(() -> !before.equals(String.valueOf(notificationTitled("Dock Ops").extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertTrue(String.valueOf(notificationTitled("Dock Ops").extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("2"));
    }

    /** A phone call releases the connected BLE device and its end reconnects it. */
    @Test
    public void phoneCallReleasesAndReconnectsBleDevice() throws Exception {
        signIn();
        BleDevice ble = connectBleButton();
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(graph.getBleManager().getConnection());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ble, graph.getBleManager().getConnection().getDevice());
    }
}
