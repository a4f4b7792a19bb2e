package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorPlayerEventListener {
    void onMessagePlaybackDownloadRequested(WellaNorMessage message);
    void onMessagePlaybackDownloadStarted(WellaNorMessage message);
    void onMessagePlaybackDownloadFinished(WellaNorMessage message);
    void onMessagePlaybackInterrupted(WellaNorMessage message);
    void onMessagePlaybackInterruptionEnded(WellaNorMessage message);
    void onMessagePlaybackStarted(WellaNorMessage message);
    void onMessagePlaybackPaused(WellaNorMessage message);
    void onMessagePlaybackResumed(WellaNorMessage message);
    void onMessagePlaybackFinished(WellaNorMessage message);
    void onMessagePlaybackStopped(WellaNorMessage message);
    void onMessagePlaybackFailed(WellaNorMessage message, WellaNorException exception);
}
