/*
 * Models a session request as idle, in progress, failed with its cause, or completed with the
 * resulting session.
 */
package io.wellanor.modulo.viewmodel

import io.wellanor.wellanorSdk.WellaNorSession

sealed class RequestState {
    object Idle : RequestState()
    object InProgress : RequestState()
    data class Error(val error: Throwable) : RequestState()
    data class Complete(val session: WellaNorSession) : RequestState()
}
