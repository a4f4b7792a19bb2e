/*
 * Posts a user update on the default EventBus. EVENT_UPDATED is the only code, so subscribers
 * receive the updated user object with that code alone.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorUser;

import org.greenrobot.eventbus.EventBus;

public class ClientUserEvent {

    public static final int EVENT_UPDATED = 1000;

    public final WellaNorUser user;
    public final int event;

    public ClientUserEvent(int event, WellaNorUser user) {
        this.user = user;
        this.event = event;
    }

    public static void postUserUpdated(WellaNorUser user) {
        EventBus.getDefault().post(new ClientUserEvent(EVENT_UPDATED, user));
    }
}
