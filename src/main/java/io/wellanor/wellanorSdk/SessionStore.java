package io.wellanor.wellanorSdk;

/**
 * Contract for storage of persistent session information
 */
interface SessionStore {}
