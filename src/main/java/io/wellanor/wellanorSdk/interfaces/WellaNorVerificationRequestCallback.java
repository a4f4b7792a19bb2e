package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorVerificationRequestResponse;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorVerificationRequestCallback {
    void onVerificationRequested(WellaNorVerificationRequestResponse response, WellaNorException exception);
}
