package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorChannelSubscriptionCallback {
    void onSubscribedToChannelEvents(WellaNorChannel channel, WellaNorException exception);
    void onUnsubscribeFromChannelEvents(WellaNorChannel channel, WellaNorException exception);
}
