/*
 * Pairs a property name with a user-facing message, and toException wraps just the message.
 */
package io.wellanor.modulo.utility.validation

class ValidationError(val property: String, val error: String) {
    fun toException(): Exception {
        return Exception(error)
    }
}
