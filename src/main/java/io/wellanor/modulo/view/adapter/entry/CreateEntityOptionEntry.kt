/*
 * A section entry for one option row, using ViewType.OPTION's ordinal. It fills an option holder's
 * icon, icon background and title from its view model.
 */
package io.wellanor.modulo.view.adapter.entry

import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.CreateEntityAdapter
import io.wellanor.modulo.view.adapter.holder.CreateEntityOptionViewHolder
import io.wellanor.modulo.viewmodel.list.CreateEntityOptionViewModel

class CreateEntityOptionEntry(
    model: CreateEntityOptionViewModel
) : SectionedAdapterEntry<CreateEntityOptionViewModel>(CreateEntityAdapter.ViewType.OPTION.ordinal, model) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as? CreateEntityOptionViewHolder)?.let {
            // The icon and its background are set by resource id.
            it.iconView.setImageResource(data.getIcon())
            it.iconView.setBackgroundResource(data.getIconBackground())
            it.titleView.setText(data.getTitle())
        }
    }

    override fun areContentsTheSame(other: SectionedAdapterEntry<out Any?>) =
        (other.data as? CreateEntityOptionViewModel)?.let {
            data.getIcon() == it.getIcon() &&
                    data.getIconBackground() == it.getIconBackground() &&
                    data.getTitle() == it.getTitle()
        } ?: false
}
