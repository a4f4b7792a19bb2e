package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorChannelUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorChannelRequestCallback {
    void onChannelRequestCompleted(WellaNorChannelUser channelUser, WellaNorException exception);
}
