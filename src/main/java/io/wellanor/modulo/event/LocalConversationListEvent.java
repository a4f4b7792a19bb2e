/*
 * Describes changes to a list of conversations: what happened, which list it happened in, and the
 * item's old and new positions. The list field is an index chosen by the caller, so one event type
 * serves more than one list. Each helper fills the positions it does not use with -1. Subscribers
 * can filter on list and should read only the positions that apply to the code.
 */
package io.wellanor.modulo.event;

import io.wellanor.modulo.model.Conversation;

import org.greenrobot.eventbus.EventBus;

public class LocalConversationListEvent {

    public static final int CONVERSATION_ADDED = 1000;
    public static final int CONVERSATION_REMOVED = 1001;
    public static final int CONVERSATION_UPDATED = 1002;
    public static final int CONVERSATION_SELECTED = 1003;
    public static final int CONVERSATION_SET = 1004;
    public static final int CONVERSATION_SET_FAILED = 1005;

    public final int event;
    /**
     * Index of the list the change applies to. The failure helper posts one event with 0 and
     * another with 1.
     */
    public final int list;
    /**
     * Position before the change, or -1 when there is none, as for additions and whole-list sets.
     */
    public final int oldPosition;
    /**
     * Position after the change, or -1 when the item was removed or the whole list was set.
     */
    public final int newPosition;
    public final Conversation conversation;

    public LocalConversationListEvent(int event, int list, int oldPosition, int newPosition,
                                      Conversation conversation) {
        this.event = event;
        this.list = list;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
        this.conversation = conversation;
    }

    /**
     * Signals that the whole list was replaced. No single position or conversation applies, so
     * both positions are -1 and the conversation is null.
     */
    public static void notifyConversationsSet(int list) {
        EventBus.getDefault().post(new LocalConversationListEvent(
                LocalConversationListEvent.CONVERSATION_SET,
                list,
                -1,
                -1,
                null
        ));
    }

    public static void notifyConversationAdded(int list,
                                               Conversation conversation,
                                               int newPosition) {
        EventBus.getDefault().post(new LocalConversationListEvent(
                LocalConversationListEvent.CONVERSATION_ADDED,
                list,
                -1, // old position
                newPosition,
                conversation
        ));
    }

    /**
     * Passes both positions so a subscriber can tell a move from an in-place change. For example,
     * 3 and 0 mean the item moved from index 3 to index 0, while equal values mean it stayed where
     * it was.
     */
    public static void notifyConversationUpdated(int list,
                                                 Conversation conversation,
                                                 int oldPosition,
                                                 int newPosition) {
        EventBus.getDefault().post(new LocalConversationListEvent(
                LocalConversationListEvent.CONVERSATION_UPDATED,
                list,
                oldPosition,
                newPosition,
                conversation
        ));
    }

    public static void notifyConversationRemoved(int list,
                                                 Conversation conversation,
                                                 int oldPosition) {
        EventBus.getDefault().post(new LocalConversationListEvent(
                LocalConversationListEvent.CONVERSATION_REMOVED,
                list,
                oldPosition, // old position
                -1,
                conversation
        ));
    }

    public static void notifyConversationSelected(int list,
                                                  Conversation conversation,
                                                  int oldPosition,
                                                  int newPosition) {
        EventBus.getDefault().post(new LocalConversationListEvent(
                LocalConversationListEvent.CONVERSATION_SELECTED,
                list,
                oldPosition,
                newPosition,
                conversation
        ));
    }

    /**
     * Takes no list index and instead posts two events, one for list 0 and then one for list 1. A
     * subscriber filtering on its own list therefore sees the failure either way.
     */
    public static void notifyConversationsSetFailed() {
        EventBus.getDefault().post(new LocalConversationListEvent(
                CONVERSATION_SET_FAILED,
                0,
                -1,
                -1,
                null
        ));
        EventBus.getDefault().post(new LocalConversationListEvent(
                CONVERSATION_SET_FAILED,
                1,
                -1,
                -1,
                null
        ));
    }
}
