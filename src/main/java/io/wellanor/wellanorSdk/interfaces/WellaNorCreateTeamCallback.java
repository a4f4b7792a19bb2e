package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorCreateTeamResponse;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorCreateTeamCallback {
    void onTeamCreated(WellaNorCreateTeamResponse response, WellaNorException exception);
}
