/*
 * Describes one recorder lifecycle change as an immutable value holding an int code, the message
 * it concerns and an optional error, and broadcasts it on the default EventBus through static post
 * helpers. Subscribers switch on the event code. isMessageRecordingOver tells them whether that
 * code ends a recording.
 */
package io.wellanor.modulo.event;

import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import org.greenrobot.eventbus.EventBus;

public class LocalRecorderEvent {
    /**
     * Codes run consecutively from 1000 to 1008. LocalStateEvent also uses 1000 and 1001, so a
     * code only has meaning together with the class of the event that carried it.
     */
    public static final int READY = 1000;
    public static final int REQUESTED = 1001;
    public static final int STARTED = 1002;
    public static final int STOPPED = 1003;
    public static final int FAILED = 1004;
    public static final int UPLOAD_STARTED = 1005;
    public static final int UPLOAD_FINISHED = 1006;
    public static final int UPLOAD_FAILED = 1007;
    public static final int UPLOAD_SENT = 1008;

    public final int event;
    public final WellaNorMessage message;
    /**
     * This is null for every event built by the two-argument constructor; only the FAILED and
     * UPLOAD_FAILED helpers fill it in.
     */
    public final WellaNorException error;

    public LocalRecorderEvent(int event, WellaNorMessage message) {
        this.event = event;
        this.message = message;
        this.error = null;
    }

    public LocalRecorderEvent(int event, WellaNorException exception, WellaNorMessage message) {
        this.event = event;
        this.message = message;
        this.error = exception;
    }

    public static void postRecorderReady() {
        // READY carries a null message, so subscribers must check the code before reading message.
        EventBus.getDefault().post(new LocalRecorderEvent(READY, null));
    }

    public static void postRecordingRequested(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalRecorderEvent(REQUESTED, message));
    }

    public static void postRecordingStarted(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalRecorderEvent(STARTED, message));
    }

    public static void postRecordingStopped(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalRecorderEvent(STOPPED, message));
    }

    public static void postRecordingFailed(WellaNorMessage message, WellaNorException exception) {
        EventBus.getDefault().post(new LocalRecorderEvent(FAILED, exception, message));
    }

    public static void postRecordingUploadStarted(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalRecorderEvent(UPLOAD_STARTED, message));
    }

    public static void postRecordingUploadFinished(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalRecorderEvent(UPLOAD_FINISHED, message));
    }

    public static void postRecordingUploadFailed(WellaNorMessage message, WellaNorException exception) {
        EventBus.getDefault().post(new LocalRecorderEvent(UPLOAD_FAILED, exception, message));
    }

    public static void postRecordingUploadSent(WellaNorMessage message) {
        EventBus.getDefault().post(new LocalRecorderEvent(UPLOAD_SENT, message));
    }

    /**
     * This returns true only for FAILED and STOPPED; every upload code, UPLOAD_FAILED included,
     * returns false. A null event throws NullPointerException on the field access.
     */
    public static boolean isMessageRecordingOver(LocalRecorderEvent event) {
        return event.event == FAILED || event.event == STOPPED;
    }
}
