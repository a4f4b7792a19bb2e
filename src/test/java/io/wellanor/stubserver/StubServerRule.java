package io.wellanor.stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorConfiguration;

import java.io.FileReader;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in on a free port with stubs/seed.json and points a fresh SDK client at it. */
public class StubServerRule extends ExternalResource {
    StubServer server;
    WellaNorClient client;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0, new FileReader("stubs/seed.json"));
        WellaNorClient.Initialize(RuntimeEnvironment.getApplication(),
                new WellaNorConfiguration(server.url(), server.appId(), server.appKey(), server.appSecret()));
        client = WellaNorClient.getInstance();
    }

    @Override
    protected void after() {
        WellaNorClient.Reset();
        try {
            server.close();
        } catch (java.io.IOException ignored) {
        }
    }

    /** Email login into the seed team. */
    void signIn(String email, String password) throws Exception {
        client.setSubDomain("harbor-crew");
        client.login(email, password);
    }

    static String field(String json, String name) {
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
    }

    /** Runs the main looper (where the SDK delivers callbacks and socket events) until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
