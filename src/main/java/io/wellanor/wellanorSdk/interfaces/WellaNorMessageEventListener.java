package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;
import java.util.List;
import java.util.Map;

public interface WellaNorMessageEventListener {
    void onMessagePosted(WellaNorMessage message);
    void onMessageUpdated(WellaNorMessage message);
    void onMessageRemoved(String messageId, WellaNorChannel channel);
    void onMessageRemoved(String messageId, WellaNorUser partner);
    void onMessageReuploaded(WellaNorMessage message);
    void onMissedMessagesRetrieved(Map<String, List<WellaNorMessage>> missedMessages);
}
