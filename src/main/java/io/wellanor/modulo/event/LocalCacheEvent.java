/*
 * Signals that the local cache was updated, optionally listing the affected conversations.
 */
package io.wellanor.modulo.event;

import io.wellanor.modulo.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalCacheEvent {

    public static final int EVENT_UPDATE = 1000;

    public final int event;
    public final List<Conversation> conversations;

    /**
     * Gives an empty list rather than null, so subscribers can iterate conversations without a
     * null check.
     */
    private LocalCacheEvent(int event) {
        this.event = event;
        this.conversations = new ArrayList<>();
    }

    /**
     * Copies the caller's list, so later changes to that list do not reach subscribers. A null
     * list throws NullPointerException.
     */
    private LocalCacheEvent(int event, List<Conversation> conversations) {
        this.event = event;
        this.conversations = new ArrayList<>(conversations);
    }

    public static void postCacheUpdateEvent() {
        EventBus.getDefault().post(new LocalCacheEvent(EVENT_UPDATE));
    }

    public static void postCacheUpdateEvent(List<Conversation> conversations) {
        EventBus.getDefault().post(new LocalCacheEvent(EVENT_UPDATE, conversations));
    }
}
