package io.wellanor.modulo.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import io.wellanor.modulo.R;
import io.wellanor.modulo.utility.UserUtility;
import io.wellanor.wellanorSdk.WellaNorChannelUser;

/**
 * Lists a channel's users, after an "Add participants" row when adding is enabled. Each user row
 * tags admins, invited users, join requests and pending accounts.
 */
public class ChannelUsersAdapter extends RecyclerView.Adapter<SelectUsersAdapter.UserViewHolder> {

    public interface Listener {
        void onAddUserSelected();

        void onUserSelected(WellaNorChannelUser user);
    }

    private final List<WellaNorChannelUser> mUsers;
    private boolean mAddParticipantsEnabled;
    private Listener mListener;

    public ChannelUsersAdapter(List<WellaNorChannelUser> users) {
        mUsers = users;
    }

    public void setAddParticipantsEnabled(boolean enabled) {
        mAddParticipantsEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public SelectUsersAdapter.UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_select_user, viewGroup, false);
        final SelectUsersAdapter.UserViewHolder holder = new SelectUsersAdapter.UserViewHolder(view);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mListener == null || position == RecyclerView.NO_POSITION) return;
            if (mAddParticipantsEnabled && position == 0) {
                mListener.onAddUserSelected();
            } else {
                mListener.onUserSelected(mUsers.get(position - getOffset()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectUsersAdapter.UserViewHolder holder, int position) {
        if (mAddParticipantsEnabled && position == 0) {
            holder.initialsView.setText("+");
            holder.nameView.setText("Add participants");
            holder.pendingView.setVisibility(View.GONE);
            return;
        }

        WellaNorChannelUser user = mUsers.get(position - getOffset());
        holder.initialsView.setText(UserUtility.getInitials(user));
        holder.nameView.setText(UserUtility.getDisplayName(user));

        String tag = user.isAdmin ? "Admin"
                : user.isInvited ? "Invited"
                : user.didRequestToJoin ? "Requested"
                : user.isPending ? "Pending"
                : null;
        holder.pendingView.setText(tag);
        holder.pendingView.setVisibility(tag != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mUsers.size() + getOffset();
    }

    private int getOffset() {
        return mAddParticipantsEnabled ? 1 : 0;
    }
}
