/*
 * Tells DiffUtil how two SwitchTeamsEntry lists differ. A team row is matched by its app id and
 * checked for changes by app name. Any other row matches only a row of the same class, so the
 * single CreateTeam object always matches itself.
 */
package io.wellanor.modulo.view.adapter

import androidx.recyclerview.widget.DiffUtil

class TeamsDiffCallback(
    val previous: List<SwitchTeamsEntry>,
    val current: List<SwitchTeamsEntry>
) : DiffUtil.Callback() {

    override fun getOldListSize() = previous.size

    override fun getNewListSize() = current.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = previous[oldItemPosition]
        val new = current[newItemPosition]

        return if (old is SwitchTeamsEntry.Team && new is SwitchTeamsEntry.Team) {
            // Identity is the app id, so a team whose name changes keeps its row and only gets a
            // content update.
            old.model.team.app.id == new.model.team.app.id
        } else {
            // CreateTeam vs CreateTeam gives true; CreateTeam vs Team gives false because the
            // classes differ.
            old::class == new::class
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = previous[oldItemPosition]
        val new = current[newItemPosition]

        return if (old is SwitchTeamsEntry.Team && new is SwitchTeamsEntry.Team) {
            // Only the name is compared, so a change to any other field shows no update for an
            // existing row.
            old.model.team.app.name == new.model.team.app.name
        } else {
            old::class == new::class
        }
    }
}
