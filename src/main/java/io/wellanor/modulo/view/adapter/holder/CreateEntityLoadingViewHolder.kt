/*
 * Minimal RecyclerView holder around a passed-in view; it looks up no child views.
 */
package io.wellanor.modulo.view.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CreateEntityLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)
