/*
 * Posts code-only events on the default EventBus for initialization, selection of a conversation,
 * and selection of the conversation list. The constructor is private, so instances exist only
 * through these three helpers.
 */
package io.wellanor.modulo.event;

import org.greenrobot.eventbus.EventBus;

public class LocalConversationManagerEvent {

    public static final int EVENT_CONVERSATION_INITIALIZED = 1000;
    public static final int EVENT_CONVERSATION_SELECTED = 1001;
    public static final int EVENT_CONVERSATION_LIST_SELECTED = 1002;

    public final int event;

    /**
     * There is no payload, so subscribers learn only which of the three codes fired.
     */
    private LocalConversationManagerEvent(int event) {
        this.event = event;
    }

    public static void postInitialized() {
        EventBus.getDefault().post(new LocalConversationManagerEvent(
                EVENT_CONVERSATION_INITIALIZED
        ));
    }

    public static void postConversationSelected() {
        EventBus.getDefault().post(new LocalConversationManagerEvent(
                EVENT_CONVERSATION_SELECTED
        ));
    }

    public static void postConversationListSelected() {
        EventBus.getDefault().post(new LocalConversationManagerEvent(
                EVENT_CONVERSATION_LIST_SELECTED
        ));
    }
}
