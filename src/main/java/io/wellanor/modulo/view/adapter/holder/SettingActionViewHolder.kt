/*
 * Holder that caches the title text view of a settings row.
 */
package io.wellanor.modulo.view.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R

class SettingActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	/**
	 * Looked up once at construction; null if the layout has no tv_title.
	 */
	val titleView = view.findViewById<TextView>(R.id.tv_title)
}
