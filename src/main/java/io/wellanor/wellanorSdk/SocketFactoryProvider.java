package io.wellanor.wellanorSdk;

/**
 * Contract for generation of secure socket factories
 */
interface SocketFactoryProvider {}
