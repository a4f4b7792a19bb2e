/*
 * Pairs a phone verification request with an optional error message.
 */
package io.wellanor.modulo.model

class VerificationRequestResponse(
        val request: PhoneVerificationRequest,
        val error: String?
)
