/*
 * RecyclerView holder whose only content is the row view, with no lookups.
 */
package io.wellanor.modulo.view.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RetryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
