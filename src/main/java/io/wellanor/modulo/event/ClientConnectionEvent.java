/*
 * Reports either a new connection state or a connection error on the default EventBus. One
 * constructor fills state and leaves exception null, and the other does the reverse, so
 * subscribers tell the two cases apart by which field is non-null.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorConnectionState;

import org.greenrobot.eventbus.EventBus;

public class ClientConnectionEvent {

    public final WellaNorConnectionState state;
    public final Exception exception;

    public ClientConnectionEvent(Exception exception) {
        this.state = null;
        this.exception = exception;
    }

    public ClientConnectionEvent(WellaNorConnectionState state) {
        this.state = state;
        this.exception = null;
    }

    public static void post(Exception exception) {
        EventBus.getDefault().post(new ClientConnectionEvent(exception));
    }

    public static void post(WellaNorConnectionState state) {
        EventBus.getDefault().post(new ClientConnectionEvent(state));
    }
}
