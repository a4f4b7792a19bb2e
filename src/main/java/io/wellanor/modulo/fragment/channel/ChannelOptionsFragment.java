/*
 * Shows a channel's editable name and its user list, and saves a renamed channel. The channel
 * arrives as JSON in the arguments and is parsed in onCreate. onStart fetches the users into an
 * adapter, and a text watcher sets a modified flag that the options menu reads to show or hide
 * Save. Saving sends the new name to the channel, keeps the channel returned by the callback and
 * tells the hosting activity through Listener, which onAttach requires.
 */
package io.wellanor.modulo.fragment.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.profile.ProfileActivity;
import io.wellanor.modulo.fragment.base.BaseFragment;
import io.wellanor.modulo.utility.KeyboardUtility;
import io.wellanor.modulo.view.adapter.ChannelUsersAdapter;
import io.wellanor.wellanorSdk.PaginatedResponse;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorChannelUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorFetchCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdateCallback;

import java.util.List;

public class ChannelOptionsFragment extends BaseFragment implements ChannelUsersAdapter.Listener
{
    private static final String ARG_CHANNEL = "channel";

    /**
     * This flag is true only while the input is non-empty and differs from the held channel's
     * name, and it decides whether Save is visible.
     */
    private boolean mChannelNameModified;

    private Listener mListener;
    private ChannelUsersAdapter mAdapter;
    private WellaNorChannel mChannel;

    private RecyclerView mRecyclerView;
    private EditText mChannelNameInput;

    public ChannelOptionsFragment()
    {
        mChannelNameModified = false;

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // newInstance stores the channel under ARG_CHANNEL, so the fragment must be created
        // through it; otherwise getArguments returns null here.
        mChannel = WellaNorChannel.FromJson(getArguments().getString(ARG_CHANNEL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_channel_options, container, false);

        mRecyclerView = root.findViewById(R.id.recycler_users);
        mChannelNameInput = root.findViewById(R.id.et_channel_name);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mChannelNameInput.setText(mChannel.name);
        // Only channel admins can edit the name; for everyone else the field is disabled.
        mChannelNameInput.setEnabled(mChannel.isAdmin());
        // The watcher is added after setText, so loading the initial name does not mark the
        // channel as modified.
        mChannelNameInput.addTextChangedListener(new ChannelNameWatcher());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host activity must implement Listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (!(context instanceof Listener))
        {
            throw new RuntimeException(context.toString() + " must implement Listener");
        }

        mListener = (Listener) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The users are fetched on every start, and each successful fetch builds a new adapter
        // that replaces the old one; on error the list is left as it was.
        mChannel.getUsers(1, 500, new WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannelUser>>>()
        {
            @Override
            public void onFetchComplete(PaginatedResponse<List<WellaNorChannelUser>> response, WellaNorException error)
            {
                if ( error == null )
                {
                    mAdapter = new ChannelUsersAdapter(response.getResult());
                    // Adding participants is offered to admins, and to anyone when the channel is
                    // not managed.
                    mAdapter.setAddParticipantsEnabled(mChannel.isAdmin() || !mChannel.isManaged());
                    mAdapter.setListener(ChannelOptionsFragment.this);

                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_channel_options, menu);

        // This runs again after each invalidateOptionsMenu, so Save appears only while the
        // modified flag is set.
        menu.findItem(R.id.action_save).setVisible(mChannelNameModified);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_save:
                updateChannelName();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateChannelName()
    {
        // The dialog blocks input until the update callback dismisses it, whether the update
        // succeeds or fails.
        showProgressDialog("Updating channel name...");

        KeyboardUtility.DismissKeyboard(mChannelNameInput);

        String name = mChannelNameInput.getText().toString();

        // On success, the channel passed to the callback replaces mChannel, so the watcher
        // compares later edits against the saved name.
        mChannel.update("name", name, new WellaNorUpdateCallback<WellaNorChannel>()
        {
            @Override
            public void onUpdateComplete(WellaNorChannel activeChannel, WellaNorException error)
            {
                dismissProgressDialog();

                if(error == null)
                {
                    mChannel = activeChannel;
                    mChannelNameModified = false;

                    // If the fragment has lost its activity or listener while the update ran, the
                    // new channel is still kept, but there is no menu refresh, toast or listener
                    // call.
                    if (getActivity() == null || mListener == null)
                    {
                        return;
                    }

                    getActivity().invalidateOptionsMenu();

                    showToast("Channel Updated");

                    mListener.onChannelUpdated(mChannel);
                }
                else if (getActivity() != null)
                {
                    // Every failure shows the same connection message, and the modified flag stays
                    // set, so Save remains available to try again.
                    showToast(R.string.error_message_connection);
                }
            }
        });
    }

    public static ChannelOptionsFragment newInstance(WellaNorChannel channel)
    {
        ChannelOptionsFragment fragment = new ChannelOptionsFragment();
        Bundle args = new Bundle();

        // The channel is passed as JSON so the arguments need only a String; onCreate parses it
        // back.
        args.putString(ARG_CHANNEL, WellaNorChannel.ToJson(channel));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAddUserSelected()
    {
        // Adding participants is handled by the host activity, not by this fragment.
        mListener.onAddParticipantsSelected();
    }

    @Override
    public void onUserSelected(WellaNorChannelUser user)
    {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_USER, user);
        startActivity(intent);
    }

    private class ChannelNameWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Intentionally left blank
            // Needed to implement TextWatcher interface
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Intentionally left blank
            // Needed to implement TextWatcher interface
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String name = s.toString();

            // For example, with a channel named "Team", typing "Team" or clearing the field gives
            // false, while "Team 2" gives true.
            mChannelNameModified = !TextUtils.isEmpty(name) && !mChannel.name.equals(name);

            // The menu is rebuilt so that Save's visibility follows the flag after every edit.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Implemented by the hosting activity: a successful rename calls onChannelUpdated with the
     * returned channel, and the adapter's add-user row leads to onAddParticipantsSelected.
     */
    public interface Listener
    {
        void onChannelUpdated(WellaNorChannel channel);
        void onAddParticipantsSelected();
    }
}
