package io.wellanor.wellanorSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WellaNorRequestsTest {
    private final MockWebServer server = new MockWebServer();
    private WellaNorClient client;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/v1/channels/c1/messages")) {
                    return new MockResponse().setBody("{\"id\":\"m1\",\"type\":\"text\",\"text\":\"hi\",\"channel_id\":\"c1\","
                            + "\"created_at\":\"2026-01-02T03:04:05.000000Z\",\"user\":{\"id\":\"u1\"}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        WellaNorClient.Initialize(RuntimeEnvironment.getApplication(),
                new WellaNorConfiguration(server.url("/v1/").toString(), "app", "key", WellaNorClientTest.SECRET));
        client = WellaNorClient.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        WellaNorClient.Reset();
        server.shutdown();
    }

    private JsonObject bodyOf(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().equals(path));
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    @Test
    public void postedMessageIsDatedNowAndReadsBack() throws Exception {
        WellaNorUser user = new WellaNorUser();
        user.id = "u1";
        client.configureUserSession(user, "tok1", null);
        WellaNorChannel channel = new WellaNorChannel();
        channel.id = "c1";

        WellaNorMessage posted = channel.postMessage("hi");

        assertEquals("m1", posted.id);
        assertTrue(posted.isChannelMessage());
        JsonObject body = bodyOf("/v1/channels/c1/messages");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(body.get("created_at").getAsString().startsWith(day.format(new Date())));
        assertEquals(WellaNorMessage.RECEIVER_CHANNEL, body.get("receiver").getAsString());
    }
}
