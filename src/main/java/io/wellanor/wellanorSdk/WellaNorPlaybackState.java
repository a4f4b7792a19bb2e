package io.wellanor.wellanorSdk;

enum WellaNorPlaybackState {
    STOPPED,
    PLAYING,
    PAUSED
}
