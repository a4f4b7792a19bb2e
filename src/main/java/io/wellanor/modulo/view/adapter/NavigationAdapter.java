/*
 * Lists a fixed navigation menu of channels, profile, settings and logout, in that order, and
 * reports which option a row tap picked to an optional Listener. The option array is built in the
 * constructor, and adapter positions map directly to its indices in both binding and clicks.
 */
package io.wellanor.modulo.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;
import io.wellanor.modulo.model.NavigationOption;
import io.wellanor.modulo.view.adapter.holder.NavigationOptionViewHolder;
import io.wellanor.modulo.viewmodel.list.NavigationOptionViewModel;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationOptionViewHolder> {

    protected NavigationOptionViewModel[] options;
    protected Listener mListener = null;

    public NavigationAdapter() {
        options = new NavigationOptionViewModel[] {
                new NavigationOptionViewModel(NavigationOption.CHANNELS),
                new NavigationOptionViewModel(NavigationOption.PROFILE),
                new NavigationOptionViewModel(NavigationOption.SETTINGS),
                new NavigationOptionViewModel(NavigationOption.LOGOUT)
        };
    }

    /**
     * Same four options as the no-argument constructor, with the listener set up front.
     */
    public NavigationAdapter(Listener listener) {
        this();

        mListener = listener;
    }

    public void setListener(Listener listener) {

        mListener = listener;
    }

    @Override
    public int getItemCount() {

        return options.length;
    }

    @Override
    public NavigationOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_navigation, parent, false);
        NavigationOptionViewHolder holder = new NavigationOptionViewHolder(view);

        // The click handler is attached once per holder and looks up the option by the holder's
        // position at click time, so a recycled holder reports the row it now shows. Taps are
        // ignored while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    NavigationOptionViewModel model = options[holder.getAdapterPosition()];

                    mListener.onNavigationOptionSelected(model.option);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final NavigationOptionViewHolder holder, int position) {
        // Title and icon come from the option's view model, and selection changes only the icon's
        // selected state.
        NavigationOptionViewModel model = options[position];

        holder.titleView.setText(model.getTitle());
        holder.iconView.setImageResource(model.getIcon());
        holder.iconView.setSelected(model.isSelected());
    }

    public interface Listener {

        void onNavigationOptionSelected(NavigationOption option);
    }
}
