package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorTeamsResponse;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorTeamsRequestCallback {
    void onTeamsRetrieved(WellaNorTeamsResponse response, WellaNorException exception);
}
