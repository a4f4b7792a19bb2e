/*
 * Wraps a row view without looking up any child views, so there is nothing to bind.
 */
package io.wellanor.modulo.view.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacerViewHolder extends RecyclerView.ViewHolder {

    public SpacerViewHolder(View itemView) {
        super(itemView);
    }
}
