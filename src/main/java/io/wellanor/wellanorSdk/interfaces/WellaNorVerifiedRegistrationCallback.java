package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorRegistrationResponse;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorVerifiedRegistrationCallback {
    void onVerifiedRegistrationCompleted(WellaNorRegistrationResponse response, WellaNorException exception);
}
