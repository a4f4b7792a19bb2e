/*
 * Constants for event kinds: login, channel access, subscription, membership and changes, messages
 * and their changes, registration, users, plus DEFAULT.
 */
package io.wellanor.wellanorSdk;

enum EventType {
    LOGIN,
    CHANNEL,
    CHANNEL_ACCESS,
    CHANNEL_ACCESS_MANAGE,
    CHANNEL_SUBSCRIPTION,
    CHANNEL_USER,
    CHANNEL_USER_UPDATE,
    CHANNEL_CREATE,
    CHANNEL_JOIN,
    CHANNEL_UPDATE,
    CHANNEL_REMOVE,
    CHANNEL_REMOVE_USER,
    DIRECT_CHANNEL_CREATE,
    MESSAGE,
    MESSAGE_CREATE,
    MESSAGE_UPDATE,
    MESSAGE_REMOVE,
    REGISTRATION,
    USER,
    USER_UPDATE,
    DEFAULT
}
