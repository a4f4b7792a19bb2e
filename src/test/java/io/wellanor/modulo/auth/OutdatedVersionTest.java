package io.wellanor.modulo.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.UpdateActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.stubserver.StubServer;
import io.wellanor.wellanorSdk.WellaNorClient;

import java.io.FileReader;
import java.io.StringReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server's android.json puts the minimum above this version (1.7.0, code 46). */
public class OutdatedVersionTest extends AppTestBase {
    private static StubServer versions;

    @BeforeClass
    public static void raiseMinimumVersion() throws Exception {
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/seed.json")).getAsJsonObject();
        seed.getAsJsonObject("versions").add("min", JsonParser.parseString("{\"name\": \"1.8.0\", \"code\": 47}"));
        versions = StubServer.start(0, new StringReader(seed.toString()));
        System.setProperty("wellanor.versionUrl", versions.url());
    }

    @AfterClass
    public static void stopVersions() throws Exception {
        versions.close();
    }

    @Test
    public void startUpOpensUpdateWhichOffersTheStore() {
        UpdateActivity update = follow(launch(InitializationActivity.class, null));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + update.getPackageName()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.store";
        market.activityInfo.name = "Store";
        shadowOf(update.getPackageManager()).addResolveInfoForIntent(store, market);
        update.findViewById(R.id.btn_update).performClick();
        assertEquals(store.getData(), shadowOf(update).getNextStartedActivity().getData());
    }

    @Test
    public void comingToTheForegroundSignedInSignsOutIntoUpdate() throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");

        launch(MainActivity.class, null);

        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(UpdateActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(WellaNorClient.isUserSessionActive());
        assertFalse(PreferenceUtility.isCachedSessionAvailable());
    }
}
