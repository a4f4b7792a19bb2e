/*
 * Caches a row's title and status text views at creation, so later binding skips view lookups.
 */
package io.wellanor.modulo.view.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R

class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	val titleView = view.findViewById<TextView>(R.id.tv_title)
	val statusView = view.findViewById<TextView>(R.id.tv_status)
}
