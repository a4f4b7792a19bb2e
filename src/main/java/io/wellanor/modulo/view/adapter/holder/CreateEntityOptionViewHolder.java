/*
 * Holds the icon and title views of one option row, looked up once from the inflated row so
 * binding code can set them directly.
 */
package io.wellanor.modulo.view.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;

public class CreateEntityOptionViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;

    public CreateEntityOptionViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_icon);
        titleView = itemView.findViewById(R.id.tv_title);
    }
}
