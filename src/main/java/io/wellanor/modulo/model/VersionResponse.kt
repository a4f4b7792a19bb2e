/*
 * Outcome of a version lookup: parsed support data, or plain failure.
 */
package io.wellanor.modulo.model

sealed class VersionResponse {
    data class Success(val versions: VersionSupport): VersionResponse()
    object Failure: VersionResponse()
}
