/*
 * Reports recording and upload progress for a message on the default EventBus. The start and
 * finish helpers, for both recording and upload, post a fixed code with exception left null.
 * Failures go through postRecordingFailed, which takes the code from the caller along with the
 * exception.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import org.greenrobot.eventbus.EventBus;

public class ClientRecorderEvent {

    public static final int EVENT_STARTED = 1000;
    public static final int EVENT_FINISHED = 1001;
    public static final int EVENT_FAILED = 1002;
    public static final int EVENT_UPLOAD_STARTED = 1003;
    public static final int EVENT_UPLOAD_FINISHED = 1004;
    public static final int EVENT_UPLOAD_FAILED = 1005;

    public final int event;
    public final WellaNorMessage message;
    public final WellaNorException exception;

    /**
     * Leaves exception null. The four non-failure helpers use this constructor.
     */
    public ClientRecorderEvent(int event, WellaNorMessage message) {
        this.event = event;
        this.message = message;
        exception = null;
    }

    public ClientRecorderEvent(int event, WellaNorMessage message, WellaNorException exception) {
        this.event = event;
        this.message = message;
        this.exception = exception;
    }

    public static void postRecordingStarted(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientRecorderEvent(EVENT_STARTED, message));
    }

    public static void postRecordingFinished(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientRecorderEvent(EVENT_FINISHED, message));
    }

    public static void postUploadStarted(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientRecorderEvent(EVENT_UPLOAD_STARTED, message));
    }

    public static void postUploadFinished(WellaNorMessage message) {
        EventBus.getDefault().post(new ClientRecorderEvent(EVENT_UPLOAD_FINISHED, message));
    }

    /**
     * Unlike the other helpers, the code is not fixed here: the caller chooses it, for instance
     * EVENT_FAILED or EVENT_UPLOAD_FAILED. Any int is posted unchanged, since nothing here checks
     * it.
     */
    public static void postRecordingFailed(int event,
                                           WellaNorMessage message,
                                           WellaNorException exception) {
        EventBus.getDefault().post(new ClientRecorderEvent(event, message, exception));
    }
}
