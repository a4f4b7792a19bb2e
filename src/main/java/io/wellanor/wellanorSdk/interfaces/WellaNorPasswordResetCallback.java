package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorPasswordResetCallback {
    void onPasswordResetComplete(WellaNorException exception);
}
