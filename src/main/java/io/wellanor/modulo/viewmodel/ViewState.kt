/*
 * Screen states: loaded team sessions, loading, error, or a navigation event.
 */
package io.wellanor.modulo.viewmodel

import io.wellanor.wellanorSdk.WellaNorSession

sealed class ViewState {
    data class Teams(val teams: List<WellaNorSession>) : ViewState()
    object Loading : ViewState()
    object Error : ViewState()
    object Navigation : ViewState()
}
