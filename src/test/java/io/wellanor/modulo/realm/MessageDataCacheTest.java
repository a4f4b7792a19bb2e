package io.wellanor.modulo.realm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageDataCacheTest {

    private static WellaNorMessage message(String id, String channelId) {
        WellaNorMessage message = new WellaNorMessage();
        message.id = id;
        message.channelId = channelId;
        message.receiver = WellaNorMessage.RECEIVER_CHANNEL;
        message.type = WellaNorMessage.TYPE_VOICE;
        return message;
    }

    /** Mark all heard: only the conversation's messages turn read; caching again keeps the flag. */
    @Test
    public void markMessagesReadClearsOnlyThatConversation() {
        MessageDataCache cache = MessageDataCache.getInstance();
        cache.cacheMessageData(Arrays.asList(message("m1", "c1"), message("m2", "c1"), message("m3", "c2")));
        assertEquals(3, cache.getUnreadMessageCount());

        WellaNorChannel channel = new WellaNorChannel();
        channel.id = "c1";
        GroupConversation conversation = new GroupConversation(channel);
        cache.markMessagesRead(conversation, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, cache.getForegroundUnreadMessageCount(conversation));
        assertEquals(1, cache.getBackgroundUnreadMessageCount(conversation));

        cache.cacheMessageData(Arrays.asList(message("m1", "c1")));
        assertEquals(1, cache.getUnreadMessageCount());
    }
}
