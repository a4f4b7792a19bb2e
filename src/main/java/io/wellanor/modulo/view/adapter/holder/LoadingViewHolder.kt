/*
 * Plain RecyclerView holder that keeps the item view and adds no members.
 */
package io.wellanor.modulo.view.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
