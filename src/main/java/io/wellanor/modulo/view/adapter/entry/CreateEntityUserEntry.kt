/*
 * A section entry for one user row, using ViewType.USER's ordinal. It shows the user's name plus a
 * progress bar and a pending marker.
 */
package io.wellanor.modulo.view.adapter.entry

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.CreateEntityAdapter
import io.wellanor.modulo.view.adapter.holder.CreateEntityUserViewHolder
import io.wellanor.modulo.viewmodel.list.CreateEntityUserViewModel

class CreateEntityUserEntry(
    model: CreateEntityUserViewModel
) : SectionedAdapterEntry<CreateEntityUserViewModel>(CreateEntityAdapter.ViewType.USER.ordinal, model) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as? CreateEntityUserViewHolder)?.let {
            it.titleView.text = data.name
            // isVisible sets GONE when false, so hidden indicators take no space in the row.
            it.progressBar.isVisible = data.isPreparing
            it.pendingView.isVisible = data.isPending
        }
    }

    override fun areContentsTheSame(other: SectionedAdapterEntry<out Any?>) =
        (other.data as? CreateEntityUserViewModel)?.let {
            data.name == it.name &&
                    data.isPending == it.isPending &&
                    data.isPreparing == it.isPreparing
        } ?: false
}
