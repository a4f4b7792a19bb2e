/*
 * Reports the local player's states (READY, REQUESTED, STARTED, PAUSED, RESUMED, STOPPED, FINISHED
 * and FAILED) by posting each one as a new instance on the default EventBus. A failure has its own
 * constructor, which fixes state to FAILED and stores the error. Every other state leaves error
 * null. isMessagePlaybackOver groups the states in which a message is no longer playing.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import org.greenrobot.eventbus.EventBus;

public class LocalPlayerEvent {

    public static final int READY = 1000;
    public static final int REQUESTED = 1001;
    public static final int STARTED = 1002;
    public static final int PAUSED = 1003;
    public static final int RESUMED = 1004;
    public static final int STOPPED = 1005;
    public static final int FINISHED = 1006;
    public static final int FAILED = 1007;

    public final int state;
    public final WellaNorMessage message;
    public final WellaNorException error;

    public LocalPlayerEvent(int state, WellaNorMessage message) {
        this.state = state;
        this.message = message;
        this.error = null;
    }

    /**
     * State is not a parameter: choosing this overload is what makes the event FAILED.
     */
    public LocalPlayerEvent(WellaNorException error, WellaNorMessage message) {
        this.state = FAILED;
        this.message = message;
        this.error = error;
    }

    /**
     * READY is not tied to any message, so message is null. Subscribers must not read message
     * fields for this state.
     */
    public static void postReadyEvent() {
        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.READY, null));
    }

    public static void postRequestedEvent(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.REQUESTED, message));
    }

    public static void postStartedEvent(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.STARTED, message));
    }

    public static void postPausedEvent(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.PAUSED, message));
    }

    public static void postResumedEvent(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.RESUMED, message));
    }

    public static void postStoppedEvent(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.STOPPED, message));
    }

    public static void postFinishedEvent(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.FINISHED, message));
    }

    public static void postFailedEvent(WellaNorMessage message, WellaNorException exception) {
        EventBus.getDefault().post(new LocalPlayerEvent(exception, message));
    }

    /**
     * Treats PAUSED as over, along with STOPPED, FINISHED and FAILED, while READY, REQUESTED,
     * STARTED and RESUMED return false. For example, a PAUSED event (1003) gives true. A null
     * argument throws NullPointerException.
     */
    public static boolean isMessagePlaybackOver(LocalPlayerEvent playerEvent) {
        int state = playerEvent.state;
        return state == LocalPlayerEvent.STOPPED || state == LocalPlayerEvent.PAUSED ||
                state == LocalPlayerEvent.FINISHED || state == LocalPlayerEvent.FAILED;
    }
}
