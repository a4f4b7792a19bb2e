/*
 * Shows a mixed list of creation options, a section header, users, a loading row and a retry row,
 * where each entry carries its own view type and binding logic. A caller pushes a whole new list
 * through onDataChanged, which diffs it against the current one and animates the changes. View
 * holders are created here per type, and taps become Listener calls by looking up the tapped
 * entry's data at click time.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R
import io.wellanor.modulo.model.CreateEntityOption
import io.wellanor.modulo.utility.adapter.SectionedAdapterEntry
import io.wellanor.modulo.view.adapter.holder.CreateEntityErrorViewHolder
import io.wellanor.modulo.view.adapter.holder.CreateEntityLoadingViewHolder
import io.wellanor.modulo.view.adapter.holder.CreateEntityOptionViewHolder
import io.wellanor.modulo.view.adapter.holder.CreateEntityUserViewHolder
import io.wellanor.modulo.view.adapter.holder.SectionHeaderViewHolder
import io.wellanor.modulo.viewmodel.list.CreateEntityOptionViewModel
import io.wellanor.modulo.viewmodel.list.CreateEntityUserViewModel
import io.wellanor.wellanorSdk.WellaNorUser

class CreateEntityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entry types are compared against these ordinals, so an entry's type must equal the ordinal
     * of the row it should render; reordering the constants changes those numbers.
     */
    enum class ViewType {
        OPTION,
        USER_HEADER,
        USER,
        LOADING,
        ERROR
    }

    class CreateEntityDiffCallback(
        val oldData: List<SectionedAdapterEntry<*>>,
        val newData: List<SectionedAdapterEntry<*>>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldData.size

        override fun getNewListSize(): Int = newData.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldData[oldItemPosition]
            val newItem = newData[newItemPosition]
            // Two entries count as the same row only if their types match and they are equal by
            // equals, so an entry whose equality changes is treated as a removal plus an insertion
            // rather than an update.
            return oldItem.type == newItem.type && oldItem == newItem
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // The old entry itself decides whether its contents match the new one, and so whether
            // the row needs rebinding.
            return oldData[oldItemPosition].areContentsTheSame(newData[newItemPosition])
        }
    }

    interface Listener {
        fun onOptionSelected(option: CreateEntityOption)
        fun onUserSelected(user: WellaNorUser)
        fun onRetrySelected()
    }

    private var entries: List<SectionedAdapterEntry<*>> = ArrayList()

    var listener: Listener? = null

    /**
     * Replaces the whole list: the diff is computed against the old list first, then the field is
     * swapped before dispatch, so any rebind triggered by the dispatched updates already reads the
     * new entries.
     */
    fun onDataChanged(entries: List<SectionedAdapterEntry<*>>) {
        val res = DiffUtil.calculateDiff(CreateEntityDiffCallback(this.entries, entries))
        this.entries = entries
        res.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = entries.size

    /**
     * The entry's type is used directly as the view type, which onCreateViewHolder matches against
     * ViewType ordinals.
     */
    override fun getItemViewType(position: Int): Int = entries[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == ViewType.OPTION.ordinal) {
            val view = inflater.inflate(R.layout.list_item_create_entity_option, parent, false)
            val holder = CreateEntityOptionViewHolder(view)
            holder.itemView.setOnClickListener {
                // The position is read at click time rather than captured at creation, since
                // holders are reused; getOrNull yields null for NO_POSITION (-1), and the safe
                // cast yields null when the entry holds other data, so either case ends with no
                // callback.
                val model: CreateEntityOptionViewModel? = entries
                    .getOrNull(holder.bindingAdapterPosition)
                    ?.data as? CreateEntityOptionViewModel
                model?.let { listener?.onOptionSelected(it.option) }
            }
            return holder
        } else if (viewType == ViewType.USER_HEADER.ordinal) {
            val view = inflater.inflate(R.layout.list_item_section_header, parent, false)
            return SectionHeaderViewHolder(view)
        } else if (viewType == ViewType.USER.ordinal) {
            val view = inflater.inflate(R.layout.list_item_create_entity_user, parent, false)
            val holder = CreateEntityUserViewHolder(view)
            holder.itemView.setOnClickListener {
                val model: CreateEntityUserViewModel? = entries
                    .getOrNull(holder.bindingAdapterPosition)
                    ?.data as? CreateEntityUserViewModel
                model?.let { listener?.onUserSelected(it.user) }
            }
            return holder
        } else if (viewType == ViewType.LOADING.ordinal) {
            val view = inflater.inflate(R.layout.list_item_loading, parent, false)
            return CreateEntityLoadingViewHolder(view)
        }

        // Must be error
        val view = inflater.inflate(R.layout.list_item_retry, parent, false)
        // Any view type not matched above, not only the ERROR ordinal, ends up with this retry
        // row.
        val holder = CreateEntityErrorViewHolder(view)
        // The retry tap needs no entry lookup, since the callback takes no data.
        holder.itemView.setOnClickListener {
            listener?.onRetrySelected()
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is handed to the entry, which must know how to fill the holder its own type
        // produced.
        entries[position].onBindViewHolder(holder)
    }
}
