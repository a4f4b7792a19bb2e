/*
 * A section entry for the error row, using the ordinal of ViewType.ERROR as its view-type value.
 */
package io.wellanor.modulo.view.adapter.entry

import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.CreateEntityAdapter
import io.wellanor.modulo.viewmodel.list.CreateEntityErrorViewModel

class CreateEntityErrorEntry(
    model: CreateEntityErrorViewModel
) : SectionedAdapterEntry<CreateEntityErrorViewModel>(CreateEntityAdapter.ViewType.ERROR.ordinal, model) {

    /**
     * Binds nothing to the holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
    }

    /**
     * Any two error entries count as equal content, since only the type of the other entry's data
     * is checked.
     */
    override fun areContentsTheSame(other: SectionedAdapterEntry<out Any?>) =
        other.data is CreateEntityErrorViewModel
}
