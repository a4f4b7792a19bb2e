/*
 * Posts a logout request on the default EventBus. REQUESTED is its only code, and the event
 * carries nothing else.
 */
package io.wellanor.modulo.event;

import org.greenrobot.eventbus.EventBus;

public class LocalLogoutEvent {

    public static final int REQUESTED = 1000;

    public final int event;

    public LocalLogoutEvent(int event) {
        this.event = event;
    }

    public static void postLogoutRequested() {
        EventBus.getDefault().post(new LocalLogoutEvent(REQUESTED));
    }
}
