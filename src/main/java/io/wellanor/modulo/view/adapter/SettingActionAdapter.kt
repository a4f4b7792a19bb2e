/*
 * Lists setting actions given at construction, showing each action's title in a simple row and
 * reporting taps to an optional Listener. The adapter offers no way to swap the list, so the rows
 * are whatever the passed list holds.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R
import io.wellanor.modulo.model.SettingAction
import io.wellanor.modulo.view.adapter.holder.SettingActionViewHolder
import io.wellanor.modulo.viewmodel.list.SettingActionViewModel

class SettingActionAdapter(
    val actions: List<SettingActionViewModel>
) : RecyclerView.Adapter<SettingActionViewHolder>() {

    interface Listener {
        fun onSettingActionSelected(action: SettingAction)
    }

    var listener: Listener? = null

    /**
     * Lets callers supply the listener together with the actions; the primary constructor leaves
     * it null until it is set.
     */
    constructor(listener: Listener?, actions: List<SettingActionViewModel>) : this(actions) {
        this.listener = listener
    }

    override fun getItemCount(): Int = actions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingActionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_setting_simple, parent, false)

        val holder = SettingActionViewHolder(view)

        holder.itemView.setOnClickListener {
            // The index is taken from the holder's current adapter position at click time, so a
            // reused holder reports the action it now shows.
            val model = actions[holder.bindingAdapterPosition]
            listener?.onSettingActionSelected(model.action)
        }

        return holder
    }

    override fun onBindViewHolder(holder: SettingActionViewHolder, position: Int) {
        val model = actions[position]
        holder.titleView.setText(model.title)
    }
}
