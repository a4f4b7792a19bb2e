package io.wellanor.wellanorSdk;

/**
 * How the channel list of the audio pre-stream filter is applied. The lower-cased name is the
 * filter's key on the wire.
 */
public enum WellaNorPreStreamFilter {
    BLACKLIST,
    WHITELIST
}
