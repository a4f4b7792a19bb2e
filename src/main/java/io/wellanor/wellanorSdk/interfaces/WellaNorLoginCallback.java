package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorLoginCallback {
    void onLoginComplete(WellaNorUser user, String token, WellaNorException exception);
}
