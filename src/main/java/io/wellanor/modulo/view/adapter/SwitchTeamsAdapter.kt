/*
 * Shows a team picker: a fixed create-team row followed by one row per session, with layouts
 * chosen by the list type. setTeams rebuilds the entries, diffs them against the current ones and
 * animates the changes. Only team rows are bound with data, and taps go to the required Listener
 * as either a create request or the chosen session.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R
import io.wellanor.modulo.viewmodel.list.TeamViewModel
import io.wellanor.wellanorSdk.WellaNorSession

class SwitchTeamsAdapter(
    private val type: ListType,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onTeamClick(team: WellaNorSession)
        fun onCreateTeamClick()
    }

    /**
     * These explicit values are what getItemViewType returns and what onCreateViewHolder compares
     * against.
     */
    enum class ViewType(val value: Int) {
        CreateTeam(0), Team(1)
    }

    /**
     * Fixed per adapter; it only decides which layout each of the two row types inflates.
     */
    enum class ListType {
        Navigation, Default
    }

    class CreateTeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are nullable lookups, so a layout without one of these ids still binds and
         * just skips that text.
         */
        private val initialsView: TextView? = itemView.findViewById(R.id.tv_initials)
        private val nameView: TextView? = itemView.findViewById(R.id.tv_name)

        fun bind(entry: SwitchTeamsEntry.Team) {
            initialsView?.setText(entry.model.initials)
            nameView?.setText(entry.model.name)
        }
    }

    private var entries: List<SwitchTeamsEntry> = ArrayList()

    fun setTeams(teams: List<WellaNorSession>) {
        // The create row always comes first; for example, two sessions give three entries, with
        // the teams at positions 1 and 2 in the order given.
        val newEntries = ArrayList<SwitchTeamsEntry>().apply {
            add(SwitchTeamsEntry.CreateTeam)
            addAll(teams.map { SwitchTeamsEntry.Team(TeamViewModel(it)) })
        }
        // The diff is computed before the current list is touched, because the callback is handed
        // that same list object.
        val res = DiffUtil.calculateDiff(TeamsDiffCallback(entries, newEntries))
        // The existing list is emptied and refilled in place, so the entries field keeps pointing
        // at one list whose contents are already the new entries when updates are dispatched.
        val current = entries as ArrayList<SwitchTeamsEntry>
        current.clear()
        current.addAll(newEntries)
        res.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = entries.size

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not the create row is treated as a team row.
        return when (entries[position]) {
            is SwitchTeamsEntry.CreateTeam -> ViewType.CreateTeam
            else -> ViewType.Team
        }.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.CreateTeam.value) {
            onCreateNewTeamViewHolder(parent)
        } else {
            onCreateTeamViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The create row shows only its layout's own content, so only team holders receive data.
        if (holder is TeamViewHolder) {
            holder.bind(entries[position] as SwitchTeamsEntry.Team)
        }
    }

    private fun onCreateNewTeamViewHolder(parent: ViewGroup): CreateTeamViewHolder {
        // Each list type has its own create-row layout, chosen the same way as the team-row layout
        // below.
        val layout: Int = when(type) {
            ListType.Navigation -> {
                R.layout.list_item_create_team_nav
            }
            ListType.Default -> {
                R.layout.list_item_create_team
            }
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        val holder = CreateTeamViewHolder(view)

        holder.itemView.setOnClickListener {
            listener.onCreateTeamClick()
        }

        return holder
    }

    private fun onCreateTeamViewHolder(parent: ViewGroup): TeamViewHolder {
        val layout: Int = when(type) {
            ListType.Navigation -> {
                R.layout.list_item_team_nav
            }
            ListType.Default -> {
                R.layout.list_item_team
            }
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        val holder = TeamViewHolder(view)

        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // A click that lands while the holder has no adapter position is ignored rather than
            // indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // The cast holds because only Team entries get the Team view type, and so only they
            // are shown by a TeamViewHolder.
            val entry = entries[position] as SwitchTeamsEntry.Team
            listener.onTeamClick(entry.model.team)
        }

        return holder
    }
}
