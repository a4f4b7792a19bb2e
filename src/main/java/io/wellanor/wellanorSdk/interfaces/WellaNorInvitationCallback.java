package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorInvitationResponse;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorInvitationCallback {
    void onInvitationsRequestCompleted(WellaNorInvitationResponse response, WellaNorException exception);
}
