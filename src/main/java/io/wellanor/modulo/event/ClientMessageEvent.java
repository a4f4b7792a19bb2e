/*
 * Announces a message being posted, updated, removed or re-uploaded through the default EventBus.
 * Posted, updated and re-uploaded events carry the full message and derive the conversation from
 * it. Removal carries only the id and a conversation supplied by the caller, and leaves message
 * null.
 */
package io.wellanor.modulo.event;

import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.wellanorSdk.WellaNorMessage;

import org.greenrobot.eventbus.EventBus;

public class ClientMessageEvent {

    public static final int EVENT_POSTED = 1000;
    public static final int EVENT_UPDATED = 1001;
    public static final int EVENT_REMOVED = 1002;
    public static final int EVENT_REUPLOADED = 1003;

    public final int event;
    public final Conversation conversation;
    public final String messageId;
    public final WellaNorMessage message;

    /**
     * Reads message.id first, so a null message throws NullPointerException before anything is
     * posted. The conversation comes from ConversationUtility.fromMessage, not from the caller.
     */
    private ClientMessageEvent(int event, WellaNorMessage message) {
        this.event = event;
        this.messageId = message.id;
        this.message = message;
        this.conversation = ConversationUtility.fromMessage(message);
    }

    /**
     * Only postMessageRemoved uses this constructor. With message null, subscribers have to rely
     * on messageId and conversation.
     */
    private ClientMessageEvent(int event, String messageId, Conversation conversation) {
        this.event = event;
        this.messageId = messageId;
        this.message = null;
        this.conversation = conversation;
    }

    public static void postMessagePosted(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientMessageEvent(EVENT_POSTED, message));
    }

    public static void postMessageUpdated(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientMessageEvent(EVENT_UPDATED, message));
    }

    public static void postMessageRemoved(String messageId, Conversation conversation) {
        EventBus.getDefault().post(new ClientMessageEvent(EVENT_REMOVED, messageId, conversation));
    }

    public static void postMessageReUploaded(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientMessageEvent(EVENT_REUPLOADED, message));
    }
}
