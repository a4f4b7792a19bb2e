/*
 * Pairs a verification response with an optional error message.
 */
package io.wellanor.modulo.model

import io.wellanor.wellanorSdk.WellaNorVerificationResponse

class VerificationSubmissionResponse(
        val response: WellaNorVerificationResponse?,
        val error: String?
)
