/*
 * Lists users that can be narrowed by a text filter, and lets a tap toggle a user in or out of a
 * selection. Three lists work together: mUsers holds every user, mFilteredUsers holds the rows
 * currently shown, and mSelectedUsers holds the selection. Every adapter position indexes
 * mFilteredUsers. Binding reads the selection to decide how each row looks, and a click changes
 * the selection, redraws that row and notifies the listener.
 */
package io.wellanor.modulo.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;
import io.wellanor.modulo.utility.UserUtility;
import io.wellanor.wellanorSdk.WellaNorUser;

import java.util.ArrayList;
import java.util.List;

public class SelectUsersAdapter extends RecyclerView.Adapter<SelectUsersAdapter.UserViewHolder> {

    /**
     * A copy of the constructor's list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<WellaNorUser> mUsers;
    /**
     * Starts as the same list object as mUsers and is replaced by a new list on each setFilter
     * call.
     */
    private List<WellaNorUser> mFilteredUsers;
    /**
     * Filtering never clears it, so a user hidden by the filter stays selected.
     */
    private List<WellaNorUser> mSelectedUsers;

    /**
     * Read only in onCreateViewHolder.
     */
    private boolean mIsSelectionEnabled = true;

    private SelectUsersAdapter.Listener mListener;

    public SelectUsersAdapter(List<WellaNorUser> users) {
        mUsers = new ArrayList<>(users);
        mFilteredUsers = mUsers;
        mSelectedUsers = new ArrayList<>();
    }

    public void setListener(SelectUsersAdapter.Listener listener) {
        mListener = listener;
    }

    public List<WellaNorUser> getUsers() {
        // Returns the internal list itself, not a copy.
        return mUsers;
    }

    public List<WellaNorUser> getSelectedUsers() {
        return mSelectedUsers;
    }

    public void setSelectedUsers(List<WellaNorUser> users) {
        // Null becomes a new empty list; any other list is kept by reference, so clicks change the
        // caller's list in place. Rows already on screen show the new selection only when they are
        // next bound.
        mSelectedUsers = users == null ? new ArrayList<WellaNorUser>() : users;
    }

    public void setSelectionEnabled(boolean isEnabled) {
        // Affects only holders created after this call, because the click handler is attached when
        // a holder is created.
        mIsSelectionEnabled = isEnabled;
    }

    public void setFilter(String filter) {
        // Matching is a case-insensitive substring test on name, then email, then externalId, and
        // the else-if chain adds each user at most once. For example, the filter "AN" matches the
        // name "Dana". An empty filter keeps every user who has at least one non-empty field. The
        // filter must not be null once any user has a non-empty field.
        mFilteredUsers = new ArrayList<>();
        for (WellaNorUser user : mUsers) {
            if (!TextUtils.isEmpty(user.name) && user.name.toLowerCase().contains(filter.toLowerCase())) {
                mFilteredUsers.add(user);
            } else if (!TextUtils.isEmpty(user.email) && user.email.toLowerCase().contains(filter.toLowerCase())) {
                mFilteredUsers.add(user);
            } else if (!TextUtils.isEmpty(user.externalId) && user.externalId.toLowerCase().contains(filter.toLowerCase())) {
                mFilteredUsers.add(user);
            }
        }
        // A full refresh is needed because the whole row list has been replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFilteredUsers.size();
    }

    @Override
    public SelectUsersAdapter.UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_select_user, viewGroup, false);
        final SelectUsersAdapter.UserViewHolder holder = new SelectUsersAdapter.UserViewHolder(view);
        if (mIsSelectionEnabled) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    // The holder may have no position, for example while its row is being removed,
                    // so the click is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position indexes the filtered list, not mUsers.
                    WellaNorUser user = mFilteredUsers.get(position);
                    // Toggles membership using WellaNorUser.equals.
                    if (mSelectedUsers.contains(user)) {
                        mSelectedUsers.remove(user);
                    } else {
                        mSelectedUsers.add(user);
                    }
                    // Only this row needs to be redrawn to show its new selected state.
                    notifyItemChanged(position);
                    if (mListener != null) {
                        mListener.onSelectedUsersChanged();
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectUsersAdapter.UserViewHolder userViewHolder, int position) {
        WellaNorUser user = mFilteredUsers.get(position);

        boolean isSelected = mSelectedUsers.contains(user);
        // A selected row shows no initials; its selected state drives how it looks instead.
        userViewHolder.initialsView.setText(isSelected ? null : UserUtility.getInitials(user));
        userViewHolder.initialsView.setSelected(mSelectedUsers.contains(user));
        userViewHolder.nameView.setText(UserUtility.getDisplayName(user));
        // The pending label appears only for pending users and takes no space otherwise.
        userViewHolder.pendingView.setVisibility(user.isPending ? View.VISIBLE : View.GONE);
    }

    /* Nested Declarations */

    public static class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView initialsView;
        public TextView nameView;
        public TextView pendingView;

        public UserViewHolder(View itemView) {
            super(itemView);
            initialsView = itemView.findViewById(R.id.tv_initials);
            nameView = itemView.findViewById(R.id.tv_name);
            pendingView = itemView.findViewById(R.id.tv_pending);
        }
    }

    public interface Listener {
        void onSelectedUsersChanged();
    }

}
