/*
 * Carries a change in a user's membership of a channel, pairing that user with the channel. Each
 * static helper fixes one code, builds the event and posts it on the default EventBus to the
 * subscribers registered for this class.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorUser;

import org.greenrobot.eventbus.EventBus;

public class ClientChannelUserEvent {

    /**
     * These reuse ClientChannelEvent's numbers with different meanings: here 1000 is joined, while
     * there it is invited. A value is therefore only meaningful together with the event class it
     * arrived in.
     */
    public static final int EVENT_JOINED = 1000;
    public static final int EVENT_LEFT = 1001;
    public static final int EVENT_INVITED = 1002;
    public static final int EVENT_REQUESTED = 1003;
    public static final int EVENT_UPDATED = 1004;

    public final int event;
    public final WellaNorUser user;
    public final WellaNorChannel channel;

    public ClientChannelUserEvent(int event, WellaNorUser user, WellaNorChannel channel) {
        this.event = event;
        this.user = user;
        this.channel = channel;
    }

    public static void postJoinedChannel(WellaNorUser user, WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelUserEvent(EVENT_JOINED, user, channel));
    }

    public static void postLeftChannel(WellaNorUser user, WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelUserEvent(EVENT_LEFT, user, channel));
    }

    public static void postUserInvited(WellaNorUser user, WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelUserEvent(EVENT_INVITED, user, channel));
    }

    public static void postUserRequestedInvite(WellaNorUser user, WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelUserEvent(EVENT_REQUESTED, user, channel));
    }

    public static void postUserUpdated(WellaNorUser user, WellaNorChannel channel) {
        EventBus.getDefault().post(new ClientChannelUserEvent(EVENT_UPDATED, user, channel));
    }
}
