package io.wellanor.modulo.managers

/**
 * Carries a value that may be null through RxJava streams, which do not allow null items. A data
 * class, so distinctUntilChanged compares the wrapped values.
 */
data class Optional<T>(val value: T?)
