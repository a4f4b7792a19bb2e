/*
 * Describes what the team list shows: loaded sessions, a loading indicator or a failure.
 */
package io.wellanor.modulo.viewmodel

import io.wellanor.wellanorSdk.WellaNorSession

sealed class TeamListState {
    data class Teams(val teams: List<WellaNorSession>) : TeamListState()
    object Loading : TeamListState()
    object Error : TeamListState()
}
