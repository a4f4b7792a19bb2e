package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorRecorderEvent;
import io.wellanor.wellanorSdk.exceptions.WellaNorRecorderException;

public interface WellaNorRecorderEventListener {
    void onRecorderEvent(WellaNorRecorderEvent event, WellaNorMessage message);
    void onRecordingFailed(WellaNorRecorderException e, WellaNorMessage message);
    void onUploadFailed(WellaNorRecorderException e, WellaNorMessage message);
}
