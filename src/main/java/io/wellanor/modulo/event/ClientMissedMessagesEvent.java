/*
 * Posts a map of missed messages keyed by conversation id, and lets subscribers look up the list
 * for one conversation.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ClientMissedMessagesEvent {

    private final Map<String, List<WellaNorMessage>> missedMessages;

    private ClientMissedMessagesEvent(Map<String, List<WellaNorMessage>> missedMessages) {
        this.missedMessages = missedMessages;
    }

    /**
     * Returns the stored list itself when the id is present, so changes to it show up in the map.
     * An unknown id yields a fresh empty list, never null.
     */
    public List<WellaNorMessage> getMessagesForConversation(String conversationId) {
        List<WellaNorMessage> messages = missedMessages.get(conversationId);
        if (messages == null) {
            return new ArrayList<>();
        } else {
            return messages;
        }
    }

    public static void postMissedMessages(Map<String, List<WellaNorMessage>> missedMessages) {
        EventBus.getDefault().post(new ClientMissedMessagesEvent(missedMessages));
    }
}
