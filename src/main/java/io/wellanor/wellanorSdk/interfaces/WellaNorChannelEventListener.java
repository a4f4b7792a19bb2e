package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorChannel;

public interface WellaNorChannelEventListener {
    void onJoinedChannel(WellaNorChannel channel);
    void onLeftChannel(WellaNorChannel channel);
    void onInvitationReceivedForChannel(WellaNorChannel channel);
    void onRequestedInvitationForChannel(WellaNorChannel channel);
    void onChannelUpdated(WellaNorChannel channel);
}
