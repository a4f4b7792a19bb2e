/*
 * Shows a fixed menu of four setting groups, each row with a title and icon taken from its view
 * model, and passes the tapped group to an optional Listener. The groups are built once per
 * adapter and never change, so the row count is always four.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R
import io.wellanor.modulo.model.SettingGroup
import io.wellanor.modulo.view.adapter.holder.SettingGroupViewHolder
import io.wellanor.modulo.viewmodel.list.SettingGroupViewModel

class SettingsAdapter() : RecyclerView.Adapter<SettingGroupViewHolder>() {

    /**
     * Array order is display order: alerts at position 0 through help at position 3.
     */
    private val groups = arrayOf(
        SettingGroupViewModel(SettingGroup.ALERTS),
        SettingGroupViewModel(SettingGroup.CONTROLS),
        SettingGroupViewModel(SettingGroup.LOCATION),
        SettingGroupViewModel(SettingGroup.HELP)
    )

    interface Listener {
        fun onSettingGroupSelected(group: SettingGroup)
    }

    var listener: Listener? = null

    /**
     * Same as the no-argument constructor, but with the listener already set.
     */
    constructor(listener: Listener?) : this() {
        this.listener = listener
    }

    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingGroupViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_settting_group, parent, false)

        val holder = SettingGroupViewHolder(view)

        holder.itemView.setOnClickListener {
            // The group is looked up by the holder's position at click time, not when the holder
            // was created.
            val model = groups[holder.bindingAdapterPosition]
            listener?.onSettingGroupSelected(model.group)
        }

        return holder
    }

    override fun onBindViewHolder(holder: SettingGroupViewHolder, position: Int) {
        val model = groups[position]
        holder.titleView.setText(model.getTitle())
        holder.iconView.setImageResource(model.getIcon())
    }
}
