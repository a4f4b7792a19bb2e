package io.wellanor.modulo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.activity.channel.ConversationActivity;
import io.wellanor.modulo.activity.settings.SettingsActivity;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.service.WellaNorService;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.utility.misc.PTTTouchListener;
import io.wellanor.modulo.utility.misc.TTTTouchListener;

import java.time.Duration;

import org.junit.Test;

/** SettingsActivity, opened from the drawer of a signed-in MainActivity. */
public class SettingsJobsTest extends AppTestBase {

    @Test
    public void groupsOpenTheirScreensAndUpOrBackReturns() throws Exception {
        SettingsActivity settings = openSettings(signIn());
        for (String group : new String[]{"Alerts", "Controls", "Location", "Help"}) {
            open(settings, group);
            assertEquals(group, settings.getSupportActionBar().getTitle());
            if (group.equals("Help")) shadowOf(settings).clickMenuItem(android.R.id.home); else settings.onBackPressed();
            settle();
            assertEquals(0, settings.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals("Settings", settings.getSupportActionBar().getTitle());
        }
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void alertTogglesAndNotificationVolumeTakeEffect() throws Exception {
        SettingsActivity settings = openSettings(signIn());
        Fragment alerts = open(settings, "Alerts");
        assertEquals("Off", status(alerts, "Auto Play"));
        assertEquals("On", status(alerts, "Background Audio"));
        assertEquals("Off", status(alerts, "Mute Speaker"));
        assertEquals("Disabled", status(alerts, "Notification Volume"));

        for (String toggle : new String[]{"Auto Play", "Background Audio", "Mute Speaker"}) {
            tap(open(settings, toggle).requireView(), toggle);
            settings.onBackPressed();
            settle();
        }
        alerts = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("On", status(alerts, "Auto Play"));
        assertEquals("Off", status(alerts, "Background Audio"));
        assertEquals("On", status(alerts, "Mute Speaker"));
        // Where MessagesFragment and MessageManager read them.
        assertTrue(PreferenceUtility.isAutoPlaybackEnabled());
        assertFalse(PreferenceUtility.isBackgroundPlaybackEnabled());
        assertTrue(PreferenceUtility.isPhoneSpeakerMuted());

        View volume = open(settings, "Notification Volume").requireView();
        SeekBar slider = volume.findViewById(R.id.seek_volume);
        assertFalse(slider.isEnabled());
        tap(volume, "Notification Volume");
        assertTrue(slider.isEnabled());
        for (int i = 0; i < 6; i++) slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settings.onBackPressed();
        settle();
        assertEquals("Enabled - Volume 80%", status(settings.getSupportFragmentManager().findFragmentById(R.id.container), "Notification Volume"));

        // SoundManager sets the alert stream to 80% of its range while an alert plays.
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int own = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        SoundManager sounds = new SoundManager(app(), audio, new SettingsManager(app()));
        sounds.playNonPttSound(null);
        sounds.playNonPttSound(null);   // a second alert before the first one's volume is restored
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * 8 / 10, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(own, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));   // both alerts over: the user's volume again
    }

    @Test
    public void pushToTalkSwapsRecordListenersAndHeadsetControlRebuildsNotification() throws Exception {
        MainActivity main = signIn();
        Conversation dock = null;
        for (Conversation c : ConversationManager.getInstance().getConversations()) if ("Dock Ops".equals(c.getName())) dock = c;
        // ActivityManager lists the voice service, running in the foreground since MainActivity started it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), WellaNorService.class);
        running.foreground = true;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(java.util.List.of(running));
        ConversationActivity conversation = launch(ConversationActivity.class,
                new Intent(app(), ConversationActivity.class).putExtra(ConversationActivity.EXTRA_CHANNEL, ((GroupConversation) dock).getTarget()));
        waitFor(() -> conversation.findViewById(R.id.btn_record) != null);
        View fab = main.findViewById(R.id.fab_record);
        View record = conversation.findViewById(R.id.btn_record);
        assertTrue(shadowOf(fab).getOnTouchListener() instanceof PTTTouchListener);
        assertFalse(record.hasOnClickListeners());
        assertEquals(R.drawable.ic_headset, headsetIcon());

        SettingsActivity settings = openSettings(main);
        Fragment controls = open(settings, "Controls");
        assertEquals("Push-to-Talk", status(controls, "Push to Talk"));
        assertEquals("On", status(controls, "Headset Controls"));
        assertEquals("Disconnected", status(controls, "Bluetooth Device"));
        tap(open(settings, "Push to Talk").requireView(), "Push to Talk");
        settings.onBackPressed();
        settle();
        tap(open(settings, "Headset Controls").requireView(), "Headset Controls");
        settings.onBackPressed();
        settle();
        controls = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Tap-to-Talk", status(controls, "Push to Talk"));
        assertEquals("Off", status(controls, "Headset Controls"));

        assertTrue(shadowOf(fab).getOnTouchListener() instanceof TTTTouchListener);
        assertNull(shadowOf(record).getOnTouchListener());
        assertTrue(record.hasOnClickListeners());
        assertEquals(R.drawable.ic_headset_grey, headsetIcon());
    }

    @Test
    public void locationSharingAsksPermissionThenSendsBatchesUntilTurnedOff() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SettingsActivity settings = openSettings(signIn());
        assertEquals("Off", status(open(settings, "Location"), "Location Sharing"));
        View sharing = open(settings, "Location Sharing").requireView();

        tap(sharing, "Location Sharing");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(settings, false);
        assertFalse(((android.widget.Checkable) findText(sharing, "Location Sharing")).isChecked());
        assertFalse(new SettingsManager(app()).isLocationSharingEnabled());

        tap(sharing, "Location Sharing");
        answerPermissions(settings, true);
        assertTrue(new SettingsManager(app()).isLocationSharingEnabled());
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(locations).simulateLocation(location(53.54, 9.98));
        shadowOf(locations).simulateLocation(location(53.55, 9.99));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitFor(() -> server.locations("ada@harbor.test").size() == 2);
        assertEquals(53.55, server.locations("ada@harbor.test").get(1).getAsJsonObject().get("lat").getAsDouble(), 1e-9);

        tap(sharing, "Location Sharing");
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(locations).simulateLocation(location(53.56, 10.0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(2, server.locations("ada@harbor.test").size());
    }

    @Test
    public void helpActionsOpenTheirIntents() throws Exception {
        SettingsActivity settings = openSettings(signIn());
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user-guide/android-quickstart")));
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user-guide/android")));
        installHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example")));
        View help = open(settings, "Help").requireView();
        String[][] expected = {{"Quick Start Guide", Intent.ACTION_VIEW, "https://app.example/user-guide/android-quickstart"},
                {"User Guide", Intent.ACTION_VIEW, "https://app.example/user-guide/android"},
                {"Feedback", Intent.ACTION_SENDTO, "mailto:support@app.example"}};
        for (String[] action : expected) {
            tap(help, action[0]);
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(action[1], started.getAction());
            assertEquals(action[2], started.getDataString());
        }
    }

    // The app as a user finds it: signed in, on the conversation list.
    static MainActivity signIn() throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");
        MainActivity main = follow(launch(InitializationActivity.class, null));
        waitForText(main, "Dock Ops");
        return main;
    }

    static SettingsActivity openSettings(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        waitForText(main, "Settings");
        tap(main.getWindow().getDecorView(), "Settings");
        return follow(main);
    }

    /** Taps the row showing {@code text} and returns the screen it pushes. */
    static Fragment open(SettingsActivity settings, String text) {
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        tap(shown == null ? settings.findViewById(R.id.rv_settings) : shown.requireView(), text);
        settle();
        Fragment next = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(next != shown && next.isResumed());
        return next;
    }

    static void tap(View root, String text) {
        View view = findText(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Runs the main looper a second ahead, so screen transitions finish. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The status shown beside the row titled {@code title}. */
    private static String status(Fragment group, String title) {
        ViewGroup row = (ViewGroup) findText(group.requireView(), title).getParent();
        return ((android.widget.TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    /** Answers the system's permission dialog for what the activity asked last, the way the system does. */
    static void answerPermissions(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (grant) shadowOf(app()).grantPermissions(asked);
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The headset button's icon in the expanded persistent notification. */
    private static int headsetIcon() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        View expanded = shadowOf(manager).getNotification(1000).bigContentView.apply(app(), null);
        return shadowOf(((ImageView) expanded.findViewById(R.id.button_headset)).getDrawable()).getCreatedFromResId();
    }
}
