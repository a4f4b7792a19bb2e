package io.wellanor.modulo.view.adapter.entry

import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.CreateEntityAdapter
import io.wellanor.modulo.view.adapter.holder.CreateEntityOptionViewHolder
import io.wellanor.modulo.viewmodel.list.CreateEntityOptionViewModel

class CreateEntityOptionEntry(
    model: CreateEntityOptionViewModel
) : SectionedAdapterEntry<CreateEntityOptionViewModel>(CreateEntityAdapter.ViewType.OPTION.ordinal, model) {

    /**
     * A holder of another type is skipped and stays unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as? CreateEntityOptionViewHolder)?.let {
            it.iconView.setImageResource(data.icon)
            it.iconView.setBackgroundResource(data.iconBackground)
            it.titleView.setText(data.title)
        }
    }

    /**
     * This is true only for an option model with the same icon, background and title; any other
     * entry type gives false.
     */
    override fun areContentsTheSame(other: SectionedAdapterEntry<out Any?>) =
        (other.data as? CreateEntityOptionViewModel)?.let {
            data.icon == it.icon &&
                    data.iconBackground == it.iconBackground &&
                    data.title == it.title
        } ?: false
}
