package io.wellanor.modulo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.wellanor.modulo.application.WellaNorApplication;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.stubserver.StubServer;
import io.wellanor.wellanorSdk.WellaNorClient;

import java.io.FileReader;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    private static final java.util.List<org.robolectric.android.controller.ServiceController<?>> services = new java.util.ArrayList<>();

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
        // The services of this test end with it, as the process would end them (they register on process-wide buses).
        for (org.robolectric.android.controller.ServiceController<?> s : services) if (!shadowOf(s.get()).isStoppedBySelf()) s.destroy();
        services.clear();
        // PreferenceUtility keeps the preferences of the first Application it saw, EventBus the subscribers of this test's
        // screens; each test has a new process.
        org.robolectric.util.ReflectionHelpers.setStaticField(PreferenceUtility.class, "sPreferences", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        for (Class<?> singleton : new Class<?>[] {io.wellanor.modulo.managers.AppStateManager.class, io.wellanor.modulo.managers.ConversationManager.class,
                io.wellanor.modulo.managers.MessageManager.class, io.wellanor.modulo.managers.PlayerManager.class, io.wellanor.modulo.realm.MessageDataCache.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(singleton, "sInstance", null);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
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

    /** Starts the activity the way Android does (create to visible), running the services it asks for on create. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        startServices();
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Runs the services the app has started so far, as Android would right after they were asked for. */
    protected static void startServices() {
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
                services.add(Robolectric.buildService(type, service).create().startCommand(0, 1));
                listRunning(services.get(services.size() - 1).get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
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

    /** ActivityManager lists a service that runs in the foreground, as Android does (SessionUtility asks it). */
    private static void listRunning(android.app.Service service) {
        if (shadowOf(service).getLastForegroundNotification() == null) return;
        android.app.ActivityManager manager = app().getSystemService(android.app.ActivityManager.class);
        java.util.List<android.app.ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>(manager.getRunningServices(99));
        android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
        info.service = new android.content.ComponentName(service, service.getClass());
        info.foreground = true;
        running.add(info);
        shadowOf(manager).setServices(running);
    }
}
