/*
 * Broadcasts the app entering or leaving the foreground on the default EventBus, as a
 * LocalStateEvent that carries one of two int codes.
 */
package io.wellanor.modulo.event;

import org.greenrobot.eventbus.EventBus;

public class LocalStateEvent {
    /**
     * These values overlap LocalRecorderEvent's READY and REQUESTED, so subscribers tell them
     * apart by event class.
     */
    public static final int EVENT_ENTERED_FOREGROUND = 1000;
    public static final int EVENT_EXITED_FOREGROUND = 1001;

    public final int event;

    public LocalStateEvent(int event) {
        this.event = event;
    }

    public static void postEnteredForegrountEvent() {
        EventBus.getDefault().post(new LocalStateEvent(EVENT_ENTERED_FOREGROUND));
    }

    public static void postExitedForegrountEvent() {
        EventBus.getDefault().post(new LocalStateEvent(EVENT_EXITED_FOREGROUND));
    }
}
