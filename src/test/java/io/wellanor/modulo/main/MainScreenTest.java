package io.wellanor.modulo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.media.SoundPool;
import android.view.ViewGroup;
import com.google.android.material.tabs.TabLayout;
import io.wellanor.modulo.fragment.auth.WelcomeFragment;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.realm.MessageData;
import io.wellanor.modulo.realm.MessageDataCache;
import org.robolectric.shadows.ShadowSoundPool;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.Member;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.activity.profile.ProfileActivity;
import io.wellanor.modulo.activity.settings.SettingsActivity;
import io.wellanor.modulo.fragment.channel.ConversationsFragment;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The main screen's lists, the talk target, favorites, mute, the record button, the drawer, logout. */
public class MainScreenTest extends AppTestBase {

    static MainActivity signIn() throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");
        MainActivity main = follow(launch(InitializationActivity.class, null));
        waitForText(main, "Dock Ops");
        return main;
    }

    /** Signs the SDK in as another member, for what that member does or sees; the app's client is gone after it. */
    static WellaNorClient as(String email, String password) throws Exception {
        WellaNorClient.Reset();
        app().onCreate();
        WellaNorClient client = WellaNorClient.getInstance();
        client.setSubDomain("harbor-crew");
        client.login(email, password);
        return client;
    }

    static WellaNorChannel channel(WellaNorClient client, String name) throws Exception {
        for (WellaNorChannel c : client.getChannels(1, 100).getResult()) if (name.equals(c.name)) return c;
        throw new AssertionError(name);
    }

    static View row(MainActivity main, String name) {
        View row = waitForText(main, name);
        while (row.getId() != R.id.layout_channel) row = (View) row.getParent();
        return row;
    }

    /** Clicks the row or button that holds the given view, as a finger on it would. */
    static void click(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    static void openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    @Test
    public void listsShowConversationsAcceptInvitationsAndCountUnread() throws Exception {
        WellaNorClient ben = as("ben@harbor.test", "ben-secret-2");
        WellaNorChannel night = ben.createChannel("Night Watch", EnumSet.of(WellaNorChannel.WellaNorChannelTrait.MANAGED));
        night.inviteUsers(List.of(channel(ben, "Dock Ops").getUsers(1, 10).getResult().stream().filter(u -> "Ada Brook".equals(u.name)).findFirst().get()));
        String dockOps = channel(ben, "Dock Ops").id;

        MainActivity main = signIn();

        waitForText(main, "Night Watch");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) ((View) row(main, "Ben Cole").getParent()).getParent();
        List<Conversation> sorted = ConversationManager.getInstance().getConversations(0);
        assertEquals(sorted.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            assertEquals(sorted.get(list.getChildAdapterPosition(item)).getName(), ((TextView) item.findViewById(R.id.label_channel_name)).getText().toString());
        }
        assertTrue(list.getChildCount() > 2);
        assertNotNull(waitForText(main, "Favorites"));
        new Member(server, "ben@harbor.test", "ben-secret-2").sendText("channels/" + dockOps, "Crane 2 is down");
        TextView unread = main.findViewById(R.id.view_unread_indicator);
        waitFor(() -> unread.isShown() && "1".equals(unread.getText().toString()));
    }

    @Test
    public void failedLoadShowsErrorAndPullRetries() throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");
        InitializationActivity init = launch(InitializationActivity.class, null);
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        Map<String, String> sessions = sessions(), saved = new HashMap<>(sessions);
        sessions.clear();   // the server ends every session: the list can't load

        MainActivity main = follow(init);
        waitForText(main, main.getString(R.string.error_message_voice_layer_channel_list));
        sessions.putAll(saved);
        // The pull on the error view calls the list fragment, its refresh listener.
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments().get(0)).onRefresh();

        waitForText(main, "Dock Ops");
    }

    @Test
    public void tapMakesConversationTheTalkTarget() throws Exception {
        MainActivity main = signIn();

        tap(row(main, "Ben Cole"));

        waitFor(() -> "Ben Cole".equals(ConversationManager.getInstance().getPushToTalkConversation().getName()));
        waitFor(() -> ((ViewGroup.MarginLayoutParams) row(main, "Ben Cole").getLayoutParams()).leftMargin > 0);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row(main, "Dock Ops").getLayoutParams()).leftMargin);
        Notification control = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        View content = control.contentView.apply(app(), new FrameLayout(app()));
        assertEquals("Ben Cole", ((TextView) content.findViewById(R.id.label_channel_name)).getText().toString());
    }

    /** Selects the conversation, opens its options and presses one. */
    static void option(MainActivity main, String name, int button) {
        tap(row(main, name));
        View item = (View) row(main, name).getParent();
        click(item.findViewById(R.id.button_more));
        click(item.findViewById(button));
    }

    @Test
    public void favoriteMovesIntoFavoritesAndBack() throws Exception {
        MainActivity main = signIn();
        String dockOps = ((Conversation) ConversationManager.getInstance().getConversations(0).stream().filter(c -> "Dock Ops".equals(c.getName())).findFirst().get()).getId();

        option(main, "Dock Ops", R.id.button_favorite);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();

        waitFor(() -> ConversationManager.getInstance().getConversations(1).size() == 1);
        assertTrue(PreferenceUtility.isConversationFavorited(dockOps));
        assertEquals(1, ConversationManager.getInstance().getSelectedListIndex());
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        option(main, "Dock Ops", R.id.button_favorite);
        waitFor(() -> ConversationManager.getInstance().getConversations(1).isEmpty());
        assertFalse(PreferenceUtility.isConversationFavorited(dockOps));
    }

    @Test
    public void mutedConversationRaisesNoAlert() throws Exception {
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dockOps = ben.channel("Dock Ops");
        MainActivity main = signIn();
        ShadowSoundPool sounds = shadowOf((SoundPool) field(MessageManager.getInstance(), "mSoundManager", "pool"));

        option(main, "Dock Ops", R.id.button_mute);
        assertTrue(PreferenceUtility.areAlertsMutedForConversation(dockOps));
        ben.sendText("channels/" + dockOps, "Crane 2 is down");
        waitFor(() -> MessageDataCache.getInstance().getUnreadMessageCount() == 1);
        assertFalse(sounds.wasResourcePlayed(R.raw.alert_missed_message));

        option(main, "Dock Ops", R.id.button_mute);
        ben.sendText("channels/" + dockOps, "Crane 2 is up");
        waitFor(() -> MessageDataCache.getInstance().getUnreadMessageCount() == 2);
        assertTrue(sounds.wasResourcePlayed(R.raw.alert_missed_message));
    }

    /** Reads a private field along the path, from the given object on. */
    static Object field(Object from, String... path) throws Exception {
        for (String name : path) {
            Class<?> type = from.getClass();
            while (java.util.Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) type = type.getSuperclass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            from = field.get(from);
        }
        return from;
    }

    @Test
    public void holdToTalkSendsVoiceMessageToTheChannel() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        MainActivity main = signIn();
        tap(row(main, "Dock Ops"));
        View fab = main.findViewById(R.id.fab_record);
        waitFor(fab::isShown);

        touch(fab, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> recorder(main).isRecording());
        WellaNorMessage recording = recorder(main).getActiveRecording();
        touch(fab, MotionEvent.ACTION_UP);
        waitFor(() -> MessageDataCache.getInstance().getMessageUploadStatus(recording) == MessageData.UPLOAD_STATE_FINISHED);
        ben.sendText("channels/" + ben.channel("Dock Ops"), "Heard you");   // arrives after any event of Ada's own message
        waitFor(() -> MessageDataCache.getInstance().getUnreadMessageCount() == 1);
        // The recording's was the last audio focus asked for: nothing played since.
        assertEquals(android.media.AudioManager.AUDIOFOCUS_GAIN, shadowOf(app().getSystemService(android.media.AudioManager.class)).getLastAudioFocusRequest().durationHint);
        assertTrue(MessageManager.getInstance().getReceivingConversations().isEmpty());   // no one "is talking"

        WellaNorMessage sent = channel(as("ben@harbor.test", "ben-secret-2"), "Dock Ops").getMessages(null, 25).getResult().get(1);   // before Ben's
        assertEquals(WellaNorMessage.TYPE_VOICE, sent.type);
        assertEquals("Ada Brook", sent.user.name);
        assertTrue(sent.duration > 0);
    }

    static RecorderManager recorder(MainActivity main) {
        try {
            return (RecorderManager) field(main, "mRecorderManager");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tapToTalkStartsAndStopsWithATap() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = signIn();
        ((ConversationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).mSettings.setPushToTalkEnabled(false);
        tap(row(main, "Ben Cole"));
        View fab = main.findViewById(R.id.fab_record);
        waitFor(fab::isShown);

        tap(fab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> recorder(main).isRecording());
        assertEquals("Ben Cole", recorder(main).getActiveRecordingConversation().getName());
        tap(fab);
        waitFor(() -> !recorder(main).isRecording());
    }

    @Test
    public void recordButtonWithoutPermissionAsksFirst() throws Exception {
        MainActivity main = signIn();
        tap(row(main, "Dock Ops"));
        View fab = main.findViewById(R.id.fab_record);
        waitFor(fab::isShown);

        touch(fab, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(recorder(main).isRecording());
    }

    @Test
    public void drawerShowsUserAndOpensProfileAndSettings() throws Exception {
        MainActivity main = signIn();
        openDrawer(main);
        waitForText(main, "AB");
        waitForText(main, "Ada Brook");
        waitForText(main, "Harbor Crew");

        click(waitForText(main, "Profile"));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ada@harbor.test", ((WellaNorUser) profile.getParcelableExtra(ProfileActivity.EXTRA_USER)).email);
        openDrawer(main);
        click(waitForText(main, "Settings"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsSessionAndShowsWelcome() throws Exception {
        MainActivity main = signIn();
        String token = PreferenceUtility.getCachedAuthenticationToken();
        openDrawer(main);

        click(waitForText(main, "Log Out"));

        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertFalse(sessionsContain(token));
        assertNull(PreferenceUtility.getCachedAuthenticationToken());
        assertFalse(ConversationManager.getInstance().isInitialized());
        assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000));
        Intent next = shadowOf(app()).getNextStartedActivity();
        InitializationActivity welcome = launch(InitializationActivity.class, next);
        waitFor(() -> welcome.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WelcomeFragment);
    }

    private static boolean sessionsContain(String token) throws Exception {
        return sessions().containsKey(token);
    }
}
