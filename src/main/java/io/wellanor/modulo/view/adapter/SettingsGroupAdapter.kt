/*
 * Lists the settings of one group from a list given at construction. Each row shows the setting's
 * title and current status text, and a tap reports that setting to an optional Listener.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R
import io.wellanor.modulo.model.Setting
import io.wellanor.modulo.view.adapter.holder.SettingViewHolder
import io.wellanor.modulo.viewmodel.list.SettingViewModel

class SettingsGroupAdapter(
    val settings: List<SettingViewModel>
) : RecyclerView.Adapter<SettingViewHolder>() {

    interface Listener {
        fun onSettingSelected(setting: Setting)
    }

    var listener: Listener? = null

    /**
     * Convenience constructor that sets the listener along with the settings.
     */
    constructor(listener: Listener?, settings: List<SettingViewModel>) : this(settings) {
        this.listener = listener
    }

    override fun getItemCount(): Int = settings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_setting, parent, false)

        val holder = SettingViewHolder(view)

        holder.itemView.setOnClickListener {
            // Reads the position at click time, so a recycled holder reports the setting it
            // currently shows.
            val model = settings[holder.bindingAdapterPosition]
            listener?.onSettingSelected(model.setting)
        }

        return holder
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        val model = settings[position]
        holder.titleView.setText(model.title)
        // Status is set on every bind, so a recycled row never keeps the previous setting's
        // status.
        holder.statusView.setText(model.status)
    }
}
