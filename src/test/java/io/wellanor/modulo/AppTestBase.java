package io.wellanor.modulo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.wellanor.modulo.application.WellaNorApplication;
import io.wellanor.modulo.managers.AppStateManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.stubserver.StubServer;
import io.wellanor.wellanorSdk.WellaNorClient;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app as it runs, through WellaNorApplication, against the server stand-in (one per test class, seeded from
 * stubs/seed.json). Subclasses drive activities the way the host does: start them, follow what they start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WellaNorApplication.class)
public abstract class AppTestBase {
    private static final String[] SETTINGS = {"wellanor.server", "wellanor.versionUrl", "wellanor.appId", "wellanor.appKey", "wellanor.appSecret"};
    private static final Properties before = (Properties) System.getProperties().clone();
    protected static StubServer server;
    protected static final List<ServiceController<? extends android.app.Service>> services = new ArrayList<>();
    /** The controller of each launched activity, to move it through its lifecycle as Android does. */
    protected static final Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, new FileReader("stubs/seed.json"));
        // Read by WellaNorApplication.onCreate, which runs before each test.
        System.setProperty("wellanor.server", server.url());
        System.setProperty("wellanor.versionUrl", server.url());
        System.setProperty("wellanor.appId", server.appId());
        System.setProperty("wellanor.appKey", server.appKey());
        System.setProperty("wellanor.appSecret", server.appSecret());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
        for (String setting : SETTINGS) {
            if (before.getProperty(setting) == null) System.clearProperty(setting); else System.setProperty(setting, before.getProperty(setting));
        }
    }

    @Before
    public void knowEveryTone() {
        // Robolectric's MediaPlayer prepares only sources it has media info for (SoundManager measures its tones).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void resetClient() {
        // The process would end here: the services go, with the subscriptions they made on the shared singletons.
        for (ServiceController<?> service : services) service.destroy();
        services.clear();
        // So do the singletons it kept: the next start builds them again on its own application. Work the test left
        // running finds no context, so it can't tie PreferenceUtility to this application's preferences again.
        for (Class<?> type : new Class<?>[] {ConversationManager.class, MessageManager.class, PlayerManager.class, MessageDataCache.class, AppStateManager.class, io.wellanor.modulo.managers.AudioFocusManager.class, io.wellanor.modulo.managers.ContextManager.class, PreferenceUtility.class}) {
            try {
                java.lang.reflect.Field instance = type.getDeclaredField(type == PreferenceUtility.class ? "sPreferences" : "sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        WellaNorClient.Reset();
    }

    protected static WellaNorApplication app() {
        return (WellaNorApplication) RuntimeEnvironment.getApplication();
    }

    /** An earlier sign-in left its token and team in the app's preferences, then the process ended and starts again. */
    protected static void cacheSession(String team, String email, String password) throws Exception {
        WellaNorClient client = WellaNorClient.getInstance();
        client.setSubDomain(team);
        PreferenceUtility.cacheAuthenticationToken(client.login(email, password).token);
        PreferenceUtility.cacheApplicationDomain(team);
        WellaNorClient.Reset();
        app().onCreate();
    }

    /** The server's sessions (session token -> user id), as its store keeps them. */
    protected static java.util.Map<String, String> sessions() {
        return org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(server, "store"), "sessions");
    }

    /** Registers the device's contacts provider, empty: contacts go in its rows. */
    protected static Contacts contacts() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        return Robolectric.buildContentProvider(Contacts.class).create(info).get();
    }

    /** The device's contacts (id, name, "phone" or "email" or none, the number or address), as Android's contacts
     *  provider serves them to ContactsRepositoryImpl. */
    public static class Contacts extends ContentProvider {
        public final List<String[]> rows = new ArrayList<>();

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean contacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(contacts ? new String[]{"_id", "display_name"} : new String[]{"data1", "data2"});
            String kind = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? "phone" : "email";
            for (String[] row : rows) {
                if (contacts) cursor.addRow(new Object[]{row[0], row[1]});
                else if (row[0].equals(args[0]) && kind.equals(row[2])) cursor.addRow(new Object[]{row[3], 2});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Starts the activity the way Android does (create to visible), running the services it asks for on create. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        startServices();
        controllers.put(controller.get(), controller);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Runs the services the app has started so far, as Android would right after they were asked for. */
    protected static void startServices() {
        Intent service;
        // As Android does: a service that stopped itself is gone, a running one gets each start, binding reaches it.
        services.removeIf(running -> shadowOf(running.get()).isStoppedBySelf() && running.destroy() != null);
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
                ServiceController<? extends android.app.Service> running = services.stream().filter(s -> s.get().getClass() == type).findFirst().orElse(null);
                if (running == null) services.add(running = Robolectric.buildService(type, service).create());
                running.withIntent(service).startCommand(0, 1);
                shadowOf(app()).setComponentNameAndServiceForBindService(service.getComponent(), running.get().onBind(service));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // ActivityManager lists the services that run in the foreground (SessionUtility asks it).
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<?> s : services) {
            if (shadowOf(s.get()).isStoppedBySelf() || shadowOf(s.get()).getLastForegroundNotification() == null || shadowOf(s.get()).isForegroundStopped()) continue;
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app(), s.get().getClass());
            info.foreground = true;
            running.add(info);
        }
        shadowOf((android.app.ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Waits for the activity that {@code from} starts, and starts it the way Android does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return launch((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view whose text is {@code text}, or null. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View waitForText(Activity activity, String text) {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        View found = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(found);
        return found;
    }

    /** Lets the main looper run until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Singletons kept in static fields (LocalBroadcastManager, EventBus) would outlive this test's app. */
    @After
    public void forgetStaticSingletons() throws Exception {
        for (String[] singleton : new String[][]{{"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}}) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
