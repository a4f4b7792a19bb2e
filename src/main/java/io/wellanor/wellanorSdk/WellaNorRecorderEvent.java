package io.wellanor.wellanorSdk;

/**
 * Progress of a recorded message: recording started and finished, then its upload started and
 * finished.
 */
public enum WellaNorRecorderEvent {
    START,
    FINISH,
    UPLOAD_START,
    UPLOAD_FINISH
}
