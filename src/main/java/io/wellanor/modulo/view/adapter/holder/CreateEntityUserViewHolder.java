/*
 * Holds the title, pending label and progress bar of one user row, looked up once at construction.
 * Each field is null if the row layout lacks its id.
 */
package io.wellanor.modulo.view.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;

public class CreateEntityUserViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView pendingView;
    public ProgressBar progressBar;

    public CreateEntityUserViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        pendingView = itemView.findViewById(R.id.tv_pending);
        progressBar = itemView.findViewById(R.id.progress);
    }

}
