/*
 * Defines the event object posted on the default EventBus when the client's relation to a channel
 * changes: invited, invite requested, left, joined or updated. Each static helper builds one
 * instance with its fixed code and the channel, then posts it to the subscribers registered for
 * this class.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorChannel;

import org.greenrobot.eventbus.EventBus;

public class ClientChannelEvent {

    /**
     * These codes are distinct only within this class, since other event classes reuse the same
     * numbers. The bus routes by class, so compare codes only once the type is known.
     */
    public static final int EVENT_INVITED = 1000;
    public static final int EVENT_REQUESTED_INVITE = 1001;
    public static final int EVENT_LEFT = 1002;
    public static final int EVENT_JOINED = 1003;
    public static final int EVENT_UPDATED = 1004;

    public final int event;
    public final WellaNorChannel channel;

    public ClientChannelEvent(int event, WellaNorChannel channel) {
        this.event = event;
        this.channel = channel;
    }

    public static void postInvited(WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelEvent(EVENT_INVITED, channel));
    }

    public static void postRequestedInvite(WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelEvent(EVENT_REQUESTED_INVITE, channel));
    }

    public static void postLeftChannel(WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelEvent(EVENT_LEFT, channel));
    }

    public static void postJoinedChannel(WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelEvent(EVENT_JOINED, channel));
    }

    public static void postChannelUpdated(WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelEvent(EVENT_UPDATED, channel));
    }
}
