package io.wellanor.wellanorSdk;

public final class BuildConfig {
}
