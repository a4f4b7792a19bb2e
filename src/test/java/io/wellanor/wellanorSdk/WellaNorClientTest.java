package io.wellanor.wellanorSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WellaNorClientTest {
    static final String SECRET = "0123456789abcdef0123456789abcdef";

    private WellaNorClient client;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("WellaNorClient.pref", Context.MODE_PRIVATE).edit()
                .putString("WellaNorClient.pref.cached_user", "{\"id\":\"u1\",\"name\":\"Ada\"}")
                .putString("WellaNorClient.pref.cached_token", "tok1").commit();
        // No server listens here: restoring a session makes no HTTP request.
        WellaNorClient.Initialize(app, new WellaNorConfiguration("http://127.0.0.1:1/", "app", "key", SECRET));
        client = WellaNorClient.getInstance();
    }

    @After
    public void tearDown() {
        WellaNorClient.Reset();
    }

    @Test
    public void initializeRestoresCachedSession() {
        assertTrue(WellaNorClient.isUserSessionActive());
        assertEquals("Ada", client.getCurrentUser().name);
        assertEquals("tok1", client.getSessionToken());
    }

    @Test
    public void logoutWithoutUserAndWithoutCallbackDoesNothing() {
        client.clearCurrentUser();
        client.logout(null);
        assertFalse(WellaNorClient.isUserSessionActive());
    }

    @Test
    public void messageJsonIsChannelOrDirectConversation() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(WellaNorMessage.class, new WellaNorMessageDeserializer(client)).create();
        String common = "\"type\":\"text\",\"text\":\"hi\",\"created_at\":\"2026-01-02T03:04:05.000000Z\",\"user\":{\"id\":\"u2\"}";

        WellaNorMessage channel = gson.fromJson("{\"id\":\"m1\"," + common + ",\"channel_id\":\"c1\"}", WellaNorMessage.class);
        assertTrue(channel.isChannelMessage());
        assertEquals("c1", channel.channelId);
        assertEquals("hi", channel.data.getText());

        // Sent by u2 to the current user u1: the conversation is with the sender.
        WellaNorMessage direct = gson.fromJson("{\"id\":\"m2\"," + common + ",\"receiver\":{\"id\":\"u1\"}}", WellaNorMessage.class);
        assertFalse(direct.isChannelMessage());
        assertNull(direct.channelId);
        assertEquals("u2", direct.conversationId);
        assertEquals("u2", direct.partner.id);
    }
}
