/*
 * Marks the start and end of receiving a message, posting EVENT_STARTED or EVENT_ENDED with the
 * message on the default EventBus.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorMessage;

import org.greenrobot.eventbus.EventBus;

public class LocalMessageReceiptEvent {

    public static final int EVENT_STARTED = 1000;
    public static final int EVENT_ENDED = 1001;

    public final int event;
    public final WellaNorMessage message;

    public LocalMessageReceiptEvent(int event, WellaNorMessage message) {
        this.event = event;
        this.message = message;
    }

    public LocalMessageReceiptEvent(int event, String messageId, WellaNorChannel channel) {
        this.event = event;
        this.message = null;
    }

    /**
     * Unlike the message events, nothing here reads the message's fields, so a null message is
     * stored and posted as is.
     */
    public static void postMessageReceiptStarted(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalMessageReceiptEvent(EVENT_STARTED, message));
    }

    public static void postMessageReceiptEnded(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalMessageReceiptEvent(EVENT_ENDED, message));
    }
}
