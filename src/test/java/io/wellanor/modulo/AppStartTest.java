package io.wellanor.modulo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.application.WellaNorApplication;
import io.wellanor.modulo.fragment.auth.WelcomeFragment;
import io.wellanor.modulo.service.WellaNorService;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The launcher, started through WellaNorApplication against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WellaNorApplication.class)
public class AppStartTest {
    private static final String[] SETTINGS = {"wellanor.server", "wellanor.versionUrl", "wellanor.appId", "wellanor.appKey", "wellanor.appSecret"};
    private static final Properties before = (Properties) System.getProperties().clone();
    private static StubServer server;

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
        WellaNorClient.Reset();
    }

    @Test
    public void freshInstallShowsWelcomeScreen() {
        assertNotNull(((WellaNorApplication) RuntimeEnvironment.getApplication()).component);

        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();

        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WelcomeFragment);
        assertTrue(activity.findViewById(R.id.btn_get_started_email).isShown());
    }

    @Test
    public void cachedSessionIsRestoredAndOpensConversationList() throws Exception {
        // An earlier sign-in left its token and team in the app's preferences, then the process ended.
        WellaNorClient client = WellaNorClient.getInstance();
        client.setSubDomain("harbor-crew");
        PreferenceUtility.cacheAuthenticationToken(client.login("ada@harbor.test", "ada-secret-1").token);
        PreferenceUtility.cacheApplicationDomain("harbor-crew");
        WellaNorClient.Reset();
        WellaNorApplication app = (WellaNorApplication) RuntimeEnvironment.getApplication();
        app.onCreate();

        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ada Brook", WellaNorClient.getInstance().getCurrentUser().name);

        // The host runs the voice service MainActivity asks for, as Android does right after its onCreate.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).create();
        Robolectric.buildService(WellaNorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        View screen = main.start().postCreate(null).resume().visible().get().getWindow().getDecorView();

        waitFor(() -> shownText(screen, "Dock Ops"));
    }

    private static boolean shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shownText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Lets the main looper run until the condition holds, while background work goes on. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
