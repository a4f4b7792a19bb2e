package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorChannelUser;

public interface WellaNorChannelUsersEventListener {
    void onUserInvitedToChannel(WellaNorChannelUser channelUser, WellaNorChannel channel);
    void onUserJoinedChannel(WellaNorChannelUser channelUser, WellaNorChannel channel);
    void onUserLeftChannel(WellaNorChannelUser channelUser, WellaNorChannel channel);
    void onUserRequestedToJoinChannel(WellaNorChannelUser channelUser, WellaNorChannel channel);
    void onUserUpdatedInChannel(WellaNorChannelUser channelUser, WellaNorChannel channel);
}
