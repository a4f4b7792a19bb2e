/*
 * Shows contacts that can be narrowed by a case-insensitive substring match on the name. Setting
 * filter rebuilds the visible subset from the full list and refreshes every row. Click handling,
 * binding, counting, selection queries and single-row refreshes all work on that visible subset,
 * so adapter positions always index into it.
 */
package io.wellanor.modulo.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.wellanor.modulo.R
import io.wellanor.modulo.viewmodel.list.ContactViewModel

import java.util.Locale

class ContactsAdapter(
    private val contacts: List<ContactViewModel>,
    private val listener: Listener,
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {
    interface Listener {
        fun onContactClick(contact: ContactViewModel)
    }

    /**
     * Null restores the full list, and an empty string also keeps every contact because
     * contains("") is true.
     */
    var filter: String? = null
        set(value) {
            field = value
            filterContacts(value)
        }
    private var filtered: List<ContactViewModel> = contacts

    /**
     * Only visible contacts are checked, so selected contacts hidden by the current filter are not
     * returned.
     */
    fun getSelected(): List<ContactViewModel> {
        return filtered.filter { it.isSelected }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_contact, parent, false)
        return ContactViewHolder(view).apply {
            this.itemView.setOnClickListener {
                // getOrNull drops clicks from a holder that has no adapter position, where
                // bindingAdapterPosition is -1.
                filtered.getOrNull(bindingAdapterPosition)?.let { listener.onContactClick(it) }
            }
        }
    }

    override fun getItemCount(): Int {
        return filtered.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(filtered[position])
    }

    private fun filterContacts(filter: String?) {
        if (filter != null) {
            // Both the name and the filter are lowercased with the default locale, so "ann"
            // matches "Anna".
            filtered = contacts.filter { contact ->
                contact.name.lowercase(Locale.getDefault())
                    .contains(filter.lowercase(Locale.getDefault()))
            }
            notifyDataSetChanged()
        } else {
            filtered = contacts
            notifyDataSetChanged()
        }
    }

    fun notifyItemChanged(contact: ContactViewModel) {
        // Looks the contact up by equality in the visible list. A contact hidden by the filter
        // gives -1 and no row is refreshed.
        val position = filtered.indexOf(contact)
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are nullable, so if the layout lacks an id the safe calls below simply skip
         * it.
         */
        private val nameView: TextView? = itemView.findViewById(R.id.tv_name)
        private val selectionView: ImageView? = itemView.findViewById(R.id.iv_selection)

        fun bind(viewModel: ContactViewModel) {
            nameView?.text = viewModel.name
            val selectionResource =
                if (viewModel.isSelected) R.drawable.ic_checkmark_red
                else 0
            selectionView?.setImageResource(selectionResource)
        }
    }
}
