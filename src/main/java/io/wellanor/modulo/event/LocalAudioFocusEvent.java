/*
 * Broadcasts audio focus changes as plain codes with no payload: gained, gained transient, or
 * lost. Each helper posts a fresh instance on the default EventBus, and subscribers switch on
 * event.
 */
package io.wellanor.modulo.event;

import org.greenrobot.eventbus.EventBus;

public class LocalAudioFocusEvent {

    public static final int EVENT_GAINED = 1000;
    public static final int EVENT_GAINED_TRANSIENT = 1001;
    public static final int EVENT_LOST = 1002;

    public final int event;

    public LocalAudioFocusEvent(int event) {
        this.event = event;
    }

    public static void postFocusGainedEvent() {
        EventBus.getDefault().post(new LocalAudioFocusEvent(EVENT_GAINED));
    }

    public static void postFocusGainedTransientEvent() {
        EventBus.getDefault().post(new LocalAudioFocusEvent(EVENT_GAINED_TRANSIENT));
    }

    public static void postFocusLostEvent() {
        EventBus.getDefault().post(new LocalAudioFocusEvent(EVENT_LOST));
    }
}
