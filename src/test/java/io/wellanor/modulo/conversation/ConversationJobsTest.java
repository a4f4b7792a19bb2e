package io.wellanor.modulo.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.app.DownloadManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.Member;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.activity.channel.ConversationActivity;
import io.wellanor.modulo.activity.channel.ShareLocationActivity;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.service.GeocoderIntentService;
import io.wellanor.modulo.fragment.channel.MessagesFragment;
import io.wellanor.modulo.fragment.channel.SelectUsersFragment;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.MessageUtility;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.view.adapter.MessagesAdapter;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;

import io.wellanor.stubserver.StubServer;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.net.URI;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The conversation screen, opened from the main screen's list, signed in as Ada. Run in name order: the
 *  test whose server goes down under a recording runs last (recordings after it, in the same process, do not reach the
 *  server). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConversationJobsTest extends AppTestBase {

    /** Each test starts from the seed: the server comes back fresh on its port. */
    @Before
    public void freshServer() throws Exception {
        int port = URI.create(server.url()).getPort();
        server.close();
        server = StubServer.start(port, new FileReader("stubs/seed.json"));
    }

    private static MainActivity main;

    /** Signs Ada in (she has used the app on this phone before: its first-run sync, which takes the messages
     *  already there as read, is done), and opens the named conversation through its row's detail button on the main screen. */
    private static ConversationActivity open(String name) throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");
        PreferenceUtility.setHasRunMessageSync();
        main = follow(launch(InitializationActivity.class, null));
        View row = waitForText(main, name);
        while (row.findViewById(R.id.button_detail) == null) row = (View) row.getParent();
        row.findViewById(R.id.button_detail).performClick();
        return follow(main);
    }

    private static MessagesAdapter adapter(ConversationActivity activity) {
        return (MessagesAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_messages)).getAdapter();
    }

    private static String text(MessagesAdapter adapter, int position) {
        return adapter.getMessageByPosition(position).data.getText();
    }

    /** Scrolls the list to its oldest loaded row, as the user does. */
    private static void scrollToOldest(ConversationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_messages);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void channelHistoryPagesBackAndFollowsLiveUpdates() throws Exception {
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dock = "channels/" + ben.channel("Dock Ops");
        for (int i = 1; i <= 30; i++) ben.sendText(dock, "dock " + i);
        ConversationActivity activity = open("Dock Ops");
        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 25);
        assertEquals("dock 30", text(adapter, 0));
        assertEquals("dock 6", text(adapter, 24));

        scrollToOldest(activity);
        waitFor(() -> adapter.getItemCount() == 30);
        assertEquals("dock 1", text(adapter, 29));

        ben.sendText(dock, "dock 31");
        waitFor(() -> adapter.getItemCount() == 31);
        WellaNorMessage live = adapter.getMessageByPosition(0);
        assertEquals("dock 31", live.data.getText());

        ben.change("PUT", live.id, "{\"data\":{\"text\":\"dock 31 (edited)\"}}");   // Ben edits it, then removes it
        waitFor(() -> "dock 31 (edited)".equals(text(adapter, 0)));
        ben.change("DELETE", live.id, null);
        waitFor(() -> adapter.getItemCount() == 30 && "dock 30".equals(text(adapter, 0)));

        View offline = activity.findViewById(R.id.connection_status);
        assertFalse(offline.isShown());
        for (String back : new String[] {"back 1", "back 2"}) {   // two outages: the server goes, connections are refused a while, it comes back
            Map<String, String> sessions = sessions();
            int port = URI.create(server.url()).getPort();
            server.close();
            waitFor(offline::isShown);
            for (int i = 0; i < 5; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            server = StubServer.start(port, new FileReader("stubs/seed.json"));
            sessions().putAll(sessions);   // as it was
            waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return !offline.isShown(); });
            ben.sendText(dock, back);
            waitFor(() -> back.equals(text(adapter, 0)));
        }
        WellaNorClient.getInstance().disconnect();
        waitFor(offline::isShown);
    }

    @Test
    public void directHistoryPagesBackThroughTheCursor() throws Exception {
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String direct = "channels/user:" + new Member(server, "ada@harbor.test", "ada-secret-1").id;
        for (int i = 1; i <= 30; i++) ben.sendText(direct, "direct " + i);
        ConversationActivity activity = open("Ben Cole");
        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 25);
        assertEquals("direct 30", text(adapter, 0));
        scrollToOldest(activity);
        waitFor(() -> adapter.getItemCount() == 30);
        assertEquals("direct 1", text(adapter, 29));
    }

    private static View row(ConversationActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_messages);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(ConversationActivity activity, int position, int id) {
        return row(activity, position).findViewById(id);
    }

    @Test
    public void playPauseResumeThenNextUnheard() throws Exception {
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dock = ben.channel("Dock Ops");
        String older = ben.sendVoice(dock, 1.5f).get("id").getAsString();
        String newer = ben.sendVoice(dock, 0.5f).get("id").getAsString();
        ConversationActivity activity = open("Dock Ops");
        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 2);
        PlayerManager player = PlayerManager.getInstance();

        row(activity, 1, R.id.btn_play_pause).performClick();
        waitFor(() -> player.isPlaying() && older.equals(player.getCurrentMessage().id));
        // The row's progress is redrawn by a timer on the main looper, whose clock moves only when let.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); return ((ProgressBar) row(activity, 1, R.id.progress_playback)).getProgress() > 0; });
        row(activity, 1, R.id.btn_play_pause).performClick();
        waitFor(player::isPaused);
        row(activity, 1, R.id.btn_play_pause).performClick();
        waitFor(player::isPlaying);

        waitFor(() -> player.getCurrentMessage() != null && newer.equals(player.getCurrentMessage().id));
        waitFor(() -> !player.isBusy());
        assertTrue(MessageDataCache.getInstance().isRead(adapter.getMessageByPosition(0)));
        assertTrue(MessageDataCache.getInstance().isRead(adapter.getMessageByPosition(1)));
    }

    @Test
    public void autoPlayPlaysUnheardVoiceOnOpen() throws Exception {
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dock = ben.channel("Dock Ops");
        String older = ben.sendVoice(dock, 0.3f).get("id").getAsString();
        String newer = ben.sendVoice(dock, 0.3f).get("id").getAsString();
        new SettingsManager(app()).setAutoPlayEnabled(true);
        open("Dock Ops");
        waitFor(() -> MessageDataCache.getInstance().isRead(older) && MessageDataCache.getInstance().isRead(newer));
        waitFor(() -> !PlayerManager.getInstance().isBusy());
    }

    @Test
    public void sendTextReachesListAndServerButNotWhenEmpty() throws Exception {
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");
        EditText input = activity.findViewById(R.id.msg_edit_text);
        input.setText("  ");
        activity.findViewById(R.id.btn_send_message).performClick();
        input.setText("Crane 2 is free");
        activity.findViewById(R.id.btn_send_message).performClick();

        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Crane 2 is free", text(adapter, 0));
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        JsonArray sent = ben.history("channels/" + ben.channel("Dock Ops"));
        assertEquals(1, sent.size());
        assertEquals("Crane 2 is free", sent.get(0).getAsJsonObject().getAsJsonObject("data").get("text").getAsString());
    }

    /** Picks an item of the message bar's attach menu. */
    private static void attach(ConversationActivity activity, int item) {
        activity.findViewById(R.id.btn_attach).performClick();
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
        }
    }

    /** Answers the activity the app started for a result (camera or picker) with that data. */
    private static void answer(ConversationActivity activity, String action, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private static Uri shared(String name, byte[] content) throws Exception {
        File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Files.write(file.toPath(), content);
        return FileProvider.getUriForFile(app(), "io.wellanor.modulo.fileprovider", file);
    }

    @Test
    public void sendPhotoFromCameraAndGalleryAndAFile() throws Exception {
        for (Intent picker : new Intent[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "org.example.picker";
            info.activityInfo.name = "Picker";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(picker, info);
        }
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");

        attach(activity, R.id.action_select_photo);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        attach(activity, R.id.action_capture_photo);
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        try (OutputStream photo = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 1);
        attach(activity, R.id.action_select_photo);
        answer(activity, Intent.ACTION_GET_CONTENT, new Intent().setData(shared("dock.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'})));
        waitFor(() -> adapter.getItemCount() == 2);
        attach(activity, R.id.action_send_file);
        answer(activity, Intent.ACTION_GET_CONTENT, new Intent().setData(shared("manifest.pdf", "%PDF-1.4".getBytes())));
        waitFor(() -> adapter.getItemCount() == 3);

        assertEquals("manifest.pdf", adapter.getMessageByPosition(0).data.getAttachment().filename);
        assertEquals("dock.png", adapter.getMessageByPosition(1).data.getAttachment().filename);
        assertNotNull(row(activity, 1, R.id.image_thumbnail));
        assertNotNull(row(activity, 2, R.id.image_thumbnail));
        waitFor(() -> ((ImageView) row(activity, 2, R.id.image_thumbnail)).getDrawable() != null);   // the photo's thumbnail loaded
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        JsonArray sent = ben.history("channels/" + ben.channel("Dock Ops"));
        assertEquals(3, sent.size());
        assertEquals("image/jpeg", sent.get(2).getAsJsonObject().getAsJsonObject("data").get("content_type").getAsString());
    }

    @Test
    public void shareLocationWithTheFoundAddressAndAnEditedName() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.5461);
        here.setLongitude(9.9661);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = app().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");

        attach(activity, R.id.action_send_location);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ShareLocationActivity share = launch(ShareLocationActivity.class, request);
        // The geocoder's work runs on the main looper, where ShareLocationActivity's receiver takes it (Robolectric's
        // ResultReceiver answers on the sending thread); Robolectric's Geocoder knows no address here.
        Intent geocode = shadowOf(app()).getNextStartedService();
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(GeocoderIntentService.class, geocode).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, geocode));
        waitFor(() -> share.findViewById(R.id.layout_message_compose_bar).isShown());
        waitForText(share, "53.5461, 9.9661 (zoom 10.0)\nmarker 53.5461, 9.9661");
        ((EditText) share.findViewById(R.id.msg_edit_text)).setText("Quay 7");
        share.findViewById(R.id.btn_send_message).performClick();
        assertTrue(share.isFinishing());
        answer(activity, null, shadowOf(share).getResultIntent());

        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 1);
        WellaNorMessage.Location sent = adapter.getMessageByPosition(0).data.getLocation();
        assertEquals(53.5461, sent.latitude, 1e-6);
        assertEquals(9.9661, sent.longitude, 1e-6);
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        JsonObject data = ben.history("channels/" + ben.channel("Dock Ops")).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Quay 7", data.get("text").getAsString());
    }

    @Test
    public void holdToRecordShowsDurationThenUploadStatus() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");
        View record = activity.findViewById(R.id.btn_record);
        touch(record, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // held past a click, and the start tone has played
        waitForText(activity, "0:01");
        touch(record, MotionEvent.ACTION_UP);
        TextView status = activity.findViewById(R.id.tv_recording_status);
        waitFor(() -> status.getText().toString().equals(activity.getString(R.string.message_title_recording_transmitting))
                || !status.isShown());

        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 1);
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dock = "channels/" + ben.channel("Dock Ops");
        waitFor(() -> { try { return ben.history(dock).size() == 1; } catch (Exception e) { throw new AssertionError(e); } });
        JsonObject voice = ben.history(dock).get(0).getAsJsonObject();
        assertEquals("voice", voice.get("type").getAsString());
        assertTrue(voice.get("duration").getAsFloat() >= 1);
        ben.sendText(dock, "Heard you");   // arrives after any event of Ada's own message, which stays listed
        waitFor(() -> adapter.getItemCount() == 2);
        // The recording's was the last audio focus asked for: nothing played since.
        assertEquals(android.media.AudioManager.AUDIOFOCUS_GAIN, shadowOf(app().getSystemService(android.media.AudioManager.class)).getLastAudioFocusRequest().durationHint);
        assertTrue(MessageManager.getInstance().getReceivingConversations().isEmpty());   // no one "is talking"
    }

    @Test
    public void markAllHeardReadsTheConversation() throws Exception {
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dock = ben.channel("Dock Ops");
        for (int i = 0; i < 3; i++) ben.sendVoice(dock, 0.2f);
        for (int i = 0; i < 22; i++) ben.sendText("channels/" + dock, "dock " + i);
        ConversationActivity activity = open("Dock Ops");
        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 25);
        Conversation conversation = ConversationUtility.fromMessage(adapter.getMessageByPosition(0));
        waitFor(() -> MessageDataCache.getInstance().getForegroundUnreadMessageCount(conversation) >= 3);

        RecyclerView list = activity.findViewById(R.id.recycler_messages);
        list.scrollToPosition(16);
        View button = activity.findViewById(R.id.btn_mark_heard);
        waitFor(button::isShown);
        button.performClick();
        waitFor(() -> MessageDataCache.getInstance().getForegroundUnreadMessageCount(conversation) == 0);
    }

    @Test
    public void openLocationInMapsAndDownloadAttachment() throws Exception {
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dock = "channels/" + ben.channel("Dock Ops");
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");
        ben.send(dock, "{\"type\":\"location\",\"data\":{\"text\":\"Quay 7\",\"location\":{\"latitude\":53.5,\"longitude\":9.9}}}");
        ben.sendFile(dock, "manifest.pdf", "%PDF-1.4".getBytes());
        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 2);

        row(activity, 1).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?daddr=53.5,9.9", maps.getDataString());

        View attachment = row(activity, 0);
        attachment.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attachment.performClick();
        DownloadManager downloads = app().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request enqueued = null;
        for (long id = 0; enqueued == null; id++) enqueued = shadowOf(downloads).getRequest(id);
        String url = shadowOf(enqueued).getUri().toString();
        assertTrue(url, url.startsWith(server.url()) && url.contains("token="));
        assertEquals("%PDF-1.4", new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string());
    }

    /** The list row (RecyclerView child) that shows the text. */
    private static View listRow(ConversationActivity activity, String text) {
        View view = waitForText(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void adminRenamesChannelSeesMembersAndInvitesAUser() throws Exception {
        ConversationActivity activity = open("Dock Ops");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        waitForText(activity, "Ben Cole");
        ((EditText) activity.findViewById(R.id.et_channel_name)).setText("Dock Operations");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TextView title = activity.findViewById(R.id.label_toolbar_title);
        waitFor(() -> "Dock Operations".contentEquals(title.getText()));
        waitForText(main, "Dock Operations");   // her own list, behind
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        ben.channel("Dock Operations");

        listRow(activity, "Add participants").performClick();
        listRow(activity, "Cleo Dunn").performClick();
        activity.findViewById(R.id.fab_next).performClick();
        controllers.get(activity).pause().stop();   // she leaves before the server answers
        Member cleo = new Member(server, "cleo@harbor.test", "cleo-secret-3");
        waitFor(() -> { try { return cleo.list("invites").size() == 1; } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals("Dock Operations", cleo.list("invites").get(0).getAsJsonObject().get("name").getAsString());
        waitFor(() -> "Invitations Sent".equals(ShadowToast.getTextOfLatestToast()));
        controllers.get(activity).restart().resume();   // back: the list of people has closed
        waitFor(() -> !(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectUsersFragment));
    }

    @Test
    public void sosRecordsToTheEmergencyChannelAndOpensIt() throws Exception {
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/seed.json")).getAsJsonObject();
        seed.getAsJsonArray("teams").get(0).getAsJsonObject().getAsJsonArray("channels").add(JsonParser.parseString(
                "{name: 'Mayday', public: false, managed: true, type: 'communication', priority: 5, admins: ['ada@harbor.test'],"
                + " members: ['ada@harbor.test', 'ben@harbor.test']}"));
        int port = URI.create(server.url()).getPort();
        server.close();
        server = StubServer.start(port, new StringReader(seed.toString()));
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");

        shadowOf(activity).clickMenuItem(R.id.action_sos);
        assertTrue(activity.isFinishing());
        ConversationActivity emergency = follow(activity);
        waitFor(() -> "Mayday".contentEquals(((TextView) emergency.findViewById(R.id.label_toolbar_title)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the start tone has played
        waitFor(() -> emergency.mRecorderManager.isRecording());
        assertEquals("Mayday", emergency.mRecorderManager.getActiveRecordingConversation().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        emergency.mRecorderManager.stopRecording();
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String mayday = "channels/" + ben.channel("Mayday");
        waitFor(() -> { try { return ben.history(mayday).size() == 1; } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals("voice", ben.history(mayday).get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void uploadThatFailedShowsItsStateAndIsSentAgainOnceTheServerIsBack() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");
        int port = URI.create(server.url()).getPort();
        server.close();
        View record = activity.findViewById(R.id.btn_record);
        touch(record, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // held past a click, and the start tone has played
        waitFor(activity.mRecorderManager::isRecording);
        touch(record, MotionEvent.ACTION_UP);
        MessagesAdapter adapter = adapter(activity);
        waitFor(() -> adapter.getItemCount() == 1);
        WellaNorMessage recorded = adapter.getMessageByPosition(0);
        waitFor(() -> MessageUtility.didMessageUploadFail(recorded));
        waitFor(row(activity, 0, R.id.btn_upload_status)::isShown);

        // The server comes back with its seed state only, so Ada's session is signed in again.
        server = StubServer.start(port, new FileReader("stubs/seed.json"));
        WellaNorClient.getInstance().clearCurrentUser();
        WellaNorClient.getInstance().setSubDomain("harbor-crew");
        WellaNorClient.getInstance().login("ada@harbor.test", "ada-secret-1");
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String dock = "channels/" + ben.channel("Dock Ops");
        // A reload merges the failed upload into the server's page, once, newest first.
        ben.sendText(dock, "after");
        ((MessagesFragment) activity.getSupportFragmentManager().findFragmentByTag("ConversationActivity.Fragment.Messages")).refreshMessages(false);
        waitFor(() -> adapter.getItemCount() == 2 && "after".equals(text(adapter, 0)));
        assertEquals(recorded, adapter.getMessageByPosition(1));

        row(activity, 1, R.id.btn_upload_status).performClick();
        waitFor(() -> { try { return ben.history(dock).size() == 2; } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals(recorded.id, ben.history(dock).get(0).getAsJsonObject().get("id").getAsString());
        waitFor(() -> !MessageUtility.didMessageUploadFail(recorded));
    }

    // Rules these jobs rest on.

    /** MessageManager plays a live voice message of the open conversation at once, not one of another conversation. */
    @Test
    public void liveVoicePlaysInTheOpenConversationButNotFromAnother() throws Exception {
        ConversationActivity activity = open("Dock Ops");
        waitForText(activity, "No messages yet");
        Member ben = new Member(server, "ben@harbor.test", "ben-secret-2");
        String ada = WellaNorClient.getInstance().getCurrentUser().id;
        PlayerManager player = PlayerManager.getInstance();

        ben.sendVoice("user:" + ada, 0.3f);
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            assertFalse(player.isBusy());
            shadowOf(Looper.getMainLooper()).idle();
        }
        String live = ben.sendVoice(ben.channel("Dock Ops"), 0.3f).get("id").getAsString();
        waitFor(() -> player.getCurrentMessage() != null && live.equals(player.getCurrentMessage().id));
        waitFor(() -> !player.isBusy());
        assertTrue(MessageDataCache.getInstance().isRead(live));
    }
}
