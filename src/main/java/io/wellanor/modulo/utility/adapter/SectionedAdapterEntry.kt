/*
 * Base for RecyclerView entries that carry a view type and data. Equality and hashing use only
 * those two values, while subclasses define content comparison and binding.
 */
package io.wellanor.modulo.utility.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class SectionedAdapterEntry<T>(val type: Int, val data: T) {
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder)
    abstract fun areContentsTheSame(other: SectionedAdapterEntry<*>): Boolean

    override fun equals(other: Any?): Boolean {
        return (other as? SectionedAdapterEntry<*>)?.let {
            type == it.type && data == it.data
        } ?: false
    }

    override fun hashCode(): Int {
        // Null data hashes as 0.
        return 31 * type + (data?.hashCode() ?: 0)
    }
}
