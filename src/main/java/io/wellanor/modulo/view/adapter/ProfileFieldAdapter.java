/*
 * Shows one row per ProfileField that has a value; only the email row exists, and it appears only
 * when the email is non-empty. Each row position is used directly as an enum ordinal, so binding
 * and the click handler turn a position into a field the same way, and a click reports that field
 * to the optional listener.
 */
package io.wellanor.modulo.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;
import io.wellanor.wellanorSdk.WellaNorUser;

public class ProfileFieldAdapter extends RecyclerView.Adapter<ProfileFieldAdapter.ProfileFieldViewHolder> {

    /**
     * Read on every count and bind, so each refresh picks up the user's current email.
     */
    private WellaNorUser mUser;

    /**
     * Optional; clicks are ignored while it is null.
     */
    private Listener mListener;

    public ProfileFieldAdapter(WellaNorUser user) {
        mUser = user;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts only fields that have a value, so a null or empty email gives 0 rows.
        int itemCount = 0;
        if (!TextUtils.isEmpty(mUser.email)) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public ProfileFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_profile_field, parent, false);
        return new ProfileFieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProfileFieldViewHolder holder, int position) {
        // The position is used as the enum ordinal, so row 0 is EMAIL; shown rows must follow enum
        // declaration order.
        switch (ProfileField.values[position]) {
            case EMAIL:
                holder.iconView.setImageResource(R.drawable.ic_email);
                holder.labelView.setText(mUser.email);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it reflects any moves since binding.
                    ProfileField field = ProfileField.fromInteger(holder.getAdapterPosition());
                    mListener.onProfileFieldClick(field);
                }
            }
        });
    }

    /* Nested Declarations */

    public static class ProfileFieldViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView labelView;

        public ProfileFieldViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            labelView = itemView.findViewById(R.id.tv_label);
        }
    }

    public enum ProfileField {
        EMAIL;

        /**
         * Cached because values() builds a new array on each call.
         */
        private static ProfileField[] values = values();

        public static ProfileField fromInteger(int value) {
            // An index outside the enum's range throws ArrayIndexOutOfBoundsException.
            return values[value];
        }
    }

    public interface Listener {
        void onProfileFieldClick(ProfileField field);
    }

}
