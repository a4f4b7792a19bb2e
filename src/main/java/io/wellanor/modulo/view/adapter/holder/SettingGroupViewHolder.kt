/*
 * Caches a row's title text and icon image once at creation, so binding code reuses them without
 * searching.
 */
package io.wellanor.modulo.view.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.wellanor.modulo.R

class SettingGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	val titleView = view.findViewById<TextView>(R.id.tv_title)
	val iconView = view.findViewById<ImageView>(R.id.iv_icon)
}
