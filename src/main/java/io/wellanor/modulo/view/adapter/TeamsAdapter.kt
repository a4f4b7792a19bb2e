/*
 * Shows a list of sessions as clickable rows and reports the clicked session to a listener. Each
 * session is wrapped once in a TeamViewModel when the adapter is built, and rows bind to those
 * wrappers. Clicks are mapped back to the matching session.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.R
import io.wellanor.modulo.viewmodel.list.TeamViewModel
import io.wellanor.wellanorSdk.WellaNorSession

class TeamsAdapter(
    private val teams: List<WellaNorSession>,
    private val listener: Listener
) : RecyclerView.Adapter<TeamsAdapter.TeamViewHolder>() {

    /**
     * Built once from the constructor list, so index i here matches teams[i]; the two lists stay
     * aligned in size and order.
     */
    private val viewModels = teams.map(::TeamViewModel)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_team, parent, false)
        return TeamViewHolder(view).apply {
            itemView.setOnClickListener {
                // The position is read when the click happens, so a recycled holder still reports
                // the session it currently shows.
                listener.onTeamClick(teams[bindingAdapterPosition])
            }
        }
    }

    override fun getItemCount() = viewModels.size

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        holder.bind(viewModels[position])
    }

    class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are nullable lookups, so a layout without one of these ids simply skips that
         * field in bind.
         */
        private val initialsView: TextView? = itemView.findViewById(R.id.tv_initials)
        private val nameView: TextView? = itemView.findViewById(R.id.tv_name)

        fun bind(viewModel: TeamViewModel) {
            initialsView?.text = viewModel.initials
            nameView?.text = viewModel.name
        }
    }

    interface Listener {

        fun onTeamClick(team: WellaNorSession)
    }
}
