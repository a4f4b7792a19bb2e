/*
 * Tells whether a channel is non-null and has a priority of exactly 5.
 */
package io.wellanor.modulo.utility;

import io.wellanor.wellanorSdk.WellaNorChannel;

public class ChannelUtility {

    public static boolean isEmergencyChannel(WellaNorChannel channel) {
        return channel != null && channel.priority == 5;
    }
}
