package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorVerificationResponse;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorVerificationCallback {
    void onVerificationCompleted(WellaNorVerificationResponse response, WellaNorException exception);
}
