/*
 * A section entry for a header row, using the ordinal of USER_HEADER as its view type; it shows
 * one title.
 */
package io.wellanor.modulo.view.adapter.entry

import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.CreateEntityAdapter
import io.wellanor.modulo.view.adapter.holder.SectionHeaderViewHolder
import io.wellanor.modulo.viewmodel.list.SectionHeaderModel

class SectionHeaderEntry(model: SectionHeaderModel) : SectionedAdapterEntry<SectionHeaderModel>(
    CreateEntityAdapter.ViewType.USER_HEADER.ordinal,
    model
) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as? SectionHeaderViewHolder)?.let {
            it.titleView.text = data.title
        }
    }

    override fun areContentsTheSame(other: SectionedAdapterEntry<out Any?>) =
        (other.data as? SectionHeaderModel)?.let {
            // Headers of different types never match; the same type matches when the titles are
            // equal.
            data.title == it.title
        } ?: false
}
