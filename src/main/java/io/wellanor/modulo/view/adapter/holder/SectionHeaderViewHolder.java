/*
 * Holds the title view of a header row, looked up once so binding can set its text.
 */
package io.wellanor.modulo.view.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
    }
}
