package io.wellanor.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.wellanor.wellanorSdk.WellaNorAttachment;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorChannelUser;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.interfaces.WellaNorMessageEventListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channels, messages, realtime events, direct messages and attachments through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    @Rule public final StubServerRule stub = new StubServerRule();

    private WellaNorUser teamMember(String name) throws Exception {
        for (WellaNorUser u : stub.client.getUsers(1, 100).getResult()) if (u.name.equals(name)) return u;
        throw new AssertionError(name);
    }

    @Test
    public void channelIsCreatedRenamedAndJoinedByTheInvitee() throws Exception {
        WellaNorClient client = stub.client;
        stub.signIn("ada@harbor.test", "ada-secret-1");
        WellaNorChannel channel = client.createChannel("Night Shift", EnumSet.of(WellaNorChannel.WellaNorChannelTrait.MANAGED));
        assertTrue(channel.isAdmin() && channel.isManaged());
        assertEquals("Night Watch", channel.update("name", "Night Watch").name);
        List<WellaNorChannelUser> invited = channel.inviteUsers(Collections.singletonList(teamMember("Ben Cole")));
        assertEquals("Ben Cole", invited.get(0).name);

        client.logout();
        stub.signIn("ben@harbor.test", "ben-secret-2");
        List<WellaNorChannel> invites = client.getInvitedChannels(1, 100).getResult();
        assertEquals("Night Watch", invites.get(0).name);
        invites.get(0).join();
        List<String> names = new ArrayList<>();
        for (WellaNorChannel c : client.getChannels(1, 100).getResult()) names.add(c.name);
        assertTrue(names.contains("Night Watch"));
        assertEquals(2, invites.get(0).getUsers(1, 500).getResult().size());
    }

    @Test
    public void textAndLocationMessagesArePostedAndListedNewestFirst() throws Exception {
        stub.signIn("ada@harbor.test", "ada-secret-1");
        WellaNorChannel dock = stub.client.getChannels(1, 100).getResult().get(0);
        dock.postMessage("Crane 3 is down");
        dock.postLocationMessage("Meet here", 53.5461, 9.9661);

        List<WellaNorMessage> messages = dock.getMessages(null, 25).getResult();
        assertEquals(2, messages.size());
        assertEquals(53.5461, messages.get(0).data.getLocation().latitude, 1e-9);
        assertEquals("Crane 3 is down", messages.get(1).data.getText());
        assertEquals("Ada Brook", messages.get(1).user.name);
        assertEquals(0, dock.getMessages(messages.get(1).id, 25).getResult().size());
    }

    @Test
    public void messagePostedByAnotherUserArrivesOverTheWebsocket() throws Exception {
        List<WellaNorMessage> received = new ArrayList<>();
        stub.client.setMessageEventListener(new WellaNorMessageEventListener() {
            @Override public void onMessagePosted(WellaNorMessage message) { received.add(message); }
            @Override public void onMessageUpdated(WellaNorMessage message) { }
            @Override public void onMessageRemoved(String messageId, WellaNorChannel channel) { }
            @Override public void onMessageRemoved(String messageId, WellaNorUser partner) { }
            @Override public void onMessageReuploaded(WellaNorMessage message) { }
            @Override public void onMissedMessagesRetrieved(Map<String, List<WellaNorMessage>> missedMessages) { }
        });
        stub.signIn("ada@harbor.test", "ada-secret-1");
        String dockId = stub.client.getChannels(1, 100).getResult().get(0).id;
        StubServerRule.await(() -> stub.server.openSockets("ada@harbor.test") == 1);

        // Ben posts from another device: a plain HTTP client signing its requests as the SDK does.
        String benToken = StubServerRule.field(call("users/login", null, "{\"email\":\"ben@harbor.test\",\"password\":\"ben-secret-2\"}"), "token");
        call("channels/" + dockId + "/messages", benToken, "{\"type\":\"text\",\"data\":{\"text\":\"On my way\"}}");

        StubServerRule.await(() -> !received.isEmpty());
        assertEquals("On my way", received.get(0).data.getText());
        assertEquals("Ben Cole", received.get(0).user.name);
        assertEquals(dockId, received.get(0).channelId);
    }

    private String call(String path, String sessionToken, String json) throws Exception {
        String jwt = Jwts.builder().setId(UUID.randomUUID().toString()).setIssuer(stub.server.appKey())
                .setSubject(sessionToken).claim("dom", sessionToken == null ? "harbor-crew" : null)
                .signWith(SignatureAlgorithm.HS256, stub.server.appSecret().getBytes()).compact();
        Request request = new Request.Builder().url(stub.server.url() + path).header("Authorization", "Bearer " + jwt)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    @Test
    public void directMessageHistoryComesThroughGraphQL() throws Exception {
        stub.signIn("ada@harbor.test", "ada-secret-1");
        WellaNorUser ben = teamMember("Ben Cole");
        ben.postMessage("Lunch at noon?");
        ben.postMessage("At the canteen");

        List<WellaNorMessage> history = ben.getMessages(25, null).messages;
        assertEquals(2, history.size());
        assertEquals("At the canteen", history.get(0).data.getText());
        assertEquals(ben.id, history.get(1).partner.id);
    }

    @Test
    public void attachmentIsUploadedAndDownloaded() throws Exception {
        stub.signIn("ada@harbor.test", "ada-secret-1");
        WellaNorChannel dock = stub.client.getChannels(1, 100).getResult().get(0);
        File file = File.createTempFile("manifest", ".txt");
        byte[] content = "container MSKU 1234565".getBytes();
        Files.write(file.toPath(), content);

        WellaNorMessage.Attachment attachment = dock.postAttachment(file).data.getAttachment();
        assertEquals(file.getName(), attachment.filename);
        assertEquals(content.length, attachment.size, 0);
        Request download = new Request.Builder().url(WellaNorAttachment.GenerateAttachmentDownloadUrl(attachment.id)).build();
        try (Response response = new OkHttpClient().newCall(download).execute()) {
            assertArrayEquals(content, response.body().bytes());
        }
    }
}
