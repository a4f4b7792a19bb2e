/*
 * Reports playback state changes for a message on the default EventBus: started, paused, resumed,
 * stopped, finished or failed. Every helper posts a new instance with one fixed code and the
 * message. Only the failure helper also sets exception, which is null otherwise.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import org.greenrobot.eventbus.EventBus;

public class ClientPlayerEvent {

    public static final int EVENT_STARTED = 1000;
    public static final int EVENT_PAUSED = 1001;
    public static final int EVENT_RESUMED = 1002;
    public static final int EVENT_STOPPED = 1003;
    public static final int EVENT_FINISHED = 1004;
    public static final int EVENT_FAILED = 1005;

    public final int event;
    public final WellaNorMessage message;
    public final WellaNorException exception;

    /**
     * Leaves exception null. Every helper except postPlaybackFailed builds its event through this
     * constructor.
     */
    public ClientPlayerEvent(int event, WellaNorMessage message) {
        this.event = event;
        this.message = message;
        exception = null;
    }

    /**
     * Accepts any code, but in this class only postPlaybackFailed calls it, always with
     * EVENT_FAILED.
     */
    public ClientPlayerEvent(int event, WellaNorMessage message, WellaNorException exception) {
        this.event = event;
        this.message = message;
        this.exception = exception;
    }

    public static void postPlaybackStarted(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientPlayerEvent(EVENT_STARTED, message));
    }

    public static void postPlaybackPaused(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientPlayerEvent(EVENT_PAUSED, message));
    }

    public static void postPlaybackResumed(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientPlayerEvent(EVENT_RESUMED, message));
    }

    public static void postPlaybackStopped(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientPlayerEvent(EVENT_STOPPED, message));
    }

    public static void postPlaybackFinished(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientPlayerEvent(EVENT_FINISHED, message));
    }

    /**
     * Only this helper fills exception. A null argument is stored as is, so EVENT_FAILED does not
     * by itself guarantee a non-null exception.
     */
    public static void postPlaybackFailed(WellaNorMessage message, WellaNorException exception) {
        EventBus.getDefault().post(new ClientPlayerEvent(EVENT_FAILED, message, exception));
    }
}
