/*
 * Five states a feature can be in, from unsupported to enabled.
 */
package io.wellanor.wellanorSdk;

enum FeatureStatus {
    UNSUPPORTED,
    SUPPORTED,
    CONFIGURED,
    DISABLED,
    ENABLED
}
