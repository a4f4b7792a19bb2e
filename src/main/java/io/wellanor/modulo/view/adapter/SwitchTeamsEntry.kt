/*
 * Defines the two kinds of row in the switch-teams list: a create-team row or a team row.
 */
package io.wellanor.modulo.view.adapter

import io.wellanor.modulo.viewmodel.list.TeamViewModel

sealed class SwitchTeamsEntry {
    object CreateTeam : SwitchTeamsEntry()
    data class Team(val model: TeamViewModel) : SwitchTeamsEntry()
}
