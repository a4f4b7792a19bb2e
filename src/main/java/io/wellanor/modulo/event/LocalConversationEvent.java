/*
 * Posts on the default EventBus when a conversation is entered or exited, carrying that
 * conversation with an ENTER or EXIT code.
 */
package io.wellanor.modulo.event;

import io.wellanor.modulo.model.Conversation;

import org.greenrobot.eventbus.EventBus;

public class LocalConversationEvent {

    public static final int EVENT_ENTER = 1000;
    public static final int EVENT_EXIT = 1001;

    public final int event;
    public final Conversation conversation;

    /**
     * The constructor is private, so instances come only from the two helpers and the code is
     * always EVENT_ENTER or EVENT_EXIT.
     */
    private LocalConversationEvent(int event, Conversation conversation) {
        this.event = event;
        this.conversation = conversation;
    }

    public static void postEnterConversationEvent(Conversation entered) {
        EventBus.getDefault().post(new LocalConversationEvent(EVENT_ENTER, entered));
    }

    public static void postExitConversationEvent(Conversation exited) {
        EventBus.getDefault().post(new LocalConversationEvent(EVENT_EXIT, exited));
    }
}
