package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorRegistrationCallback {
    void onRegistrationComplete(String name, String email, WellaNorException exception);
}
