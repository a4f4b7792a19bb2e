/*
 * Lets the user name a new channel for a list of users passed in as JSON, then creates the channel
 * and invites those users. newInstance writes the list into the arguments, onCreate parses it back
 * into mUsers, and the view setup fills the name field from the users' names and shows them in a
 * list. Tapping submit hides the keyboard and calls createChannel. On success that chains into
 * inviteChannelUsers, and the host Listener is told onChannelCreated only after the invitation
 * callback returns, whether it succeeded or failed. The host context must implement Listener, or
 * attaching throws.
 */
package io.wellanor.modulo.fragment.channel;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.wellanor.modulo.R;
import io.wellanor.modulo.fragment.base.BaseFragment;
import io.wellanor.modulo.utility.KeyboardUtility;
import io.wellanor.modulo.view.adapter.SelectUsersAdapter;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorChannelUser;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelInvitationCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorCreateCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CreateChannelFragment extends BaseFragment {

        /**
         * Implemented by the host context and called once the channel exists, even if the
         * invitations failed.
         */
        public interface Listener {

            void onChannelCreated();
        }

    private static String EXTRA_USERS = "CreateChannelFragment.extra.users";

    /**
     * Set in onAttach and cleared in onDetach, so the request callbacks check it for null before
     * calling it.
     */
    private Listener mListener;

    private EditText mChannelNameView;

    private ImageButton mClearChannelNameButton;

    private RecyclerView mRecyclerView;

    private FloatingActionButton mFloatingActionButton;

    /**
     * Parsed in onCreate and then used for the default name, the list and the invitations, so
     * onCreate must run before any of those.
     */
    private List<WellaNorUser> mUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments Bundle built by newInstance; a fragment created without arguments
        // gets null from getArguments and throws here.
        String usersSerialized = getArguments().getString(EXTRA_USERS);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // WellaNorUser objects rather than plain maps.
        Type type = new TypeToken<List<WellaNorUser>>(){}.getType();
        mUsers = new Gson().fromJson(usersSerialized, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_channel, parent, false);
        mChannelNameView = rootView.findViewById(R.id.et_channel_name);
        mClearChannelNameButton = rootView.findViewById(R.id.btn_clear);
        mRecyclerView = rootView.findViewById(R.id.recycler_users);
        mFloatingActionButton = rootView.findViewById(R.id.fab_submit);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initChannelNameInput();
        initClearChannelNameButton();
        initRecyclerView();
        initFloatingActionButton();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails as soon as the fragment attaches if the host cannot receive the completion
        // callback.
        if (context instanceof Listener) {
            mListener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initChannelNameInput() {
        TextWatcher t = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the submit button while the name is empty, so a channel cannot be created
                // without a name.
                mFloatingActionButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        };
        // The watcher is added before the default name is set, so the setText below already
        // decides whether the button is visible.
        mChannelNameView.addTextChangedListener(t);

        // Populate the channel name
        List<WellaNorUser> usersWithNames = new ArrayList<>();
        // Users with a null or empty name are skipped, so names "Ann", "" and "Bo" give the name
        // "Ann, Bo".
        for (WellaNorUser user : mUsers) {
            if (!TextUtils.isEmpty(user.name)) {
                usersWithNames.add(user);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (WellaNorUser user : usersWithNames) {
            // A separator is added only once the builder holds text, so the name never starts with
            // a comma.
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(user.name);
        }
        mChannelNameView.setText(builder);
        // Moves the cursor to the end of the prefilled name. If no user has a name, the field
        // stays empty and the button stays hidden.
        mChannelNameView.setSelection(builder.length());
    }

    private void initClearChannelNameButton() {
        mClearChannelNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChannelNameView.setText("");
            }
        });
    }

    private void initRecyclerView() {
        SelectUsersAdapter adapter = new SelectUsersAdapter(mUsers);
        adapter.setSelectionEnabled(false);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    private void initFloatingActionButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtility.DismissKeyboard(getActivity());
                createChannel();
            }
        };
        mFloatingActionButton.setOnClickListener(listener);
    }

    private void createChannel() {
        // The dialog stays up through both the create and the invite requests. It is dismissed
        // either on a create failure or in the invitation callback.
        showProgressDialog("Creating channel...");

        String channelName = mChannelNameView.getText().toString();
        // The channel is created with the MANAGED trait only.
        EnumSet<WellaNorChannel.WellaNorChannelTrait> traits = EnumSet.of(WellaNorChannel.WellaNorChannelTrait.MANAGED);
        WellaNorCreateCallback<WellaNorChannel> callback = (WellaNorChannel result, WellaNorException exception) -> {
            // A null exception means success and is the only path that goes on to invite users.
            if (exception == null) {
                onChannelCreated(result);
            } else {
                onChannelCreationFailed();
            }
        };
        WellaNorClient.getInstance().createChannel(channelName, traits, callback);
    }

    private void onChannelCreated(WellaNorChannel channel) {
        // Creating the channel does not notify the host by itself; the host is told only after the
        // invitation step finishes.
        inviteChannelUsers(channel);
    }

    private void onChannelCreationFailed() {
        dismissProgressDialog();
        showToast(R.string.error_message_connection);
    }

    private void inviteChannelUsers(WellaNorChannel channel) {
        WellaNorChannelInvitationCallback callback = new WellaNorChannelInvitationCallback() {

            @Override
            public void onChannelInvitationCompleted(List<WellaNorChannelUser> channelUsers, WellaNorException exception) {
                dismissProgressDialog();
                if (exception == null) {
                    onChannelUsersInvited();
                } else {
                    onChannelUserInvitationsFailed();
                }
            }
        };
        // Invites every user passed in, including users whose empty names were left out of the
        // default channel name.
        channel.inviteUsers(mUsers, callback);
    }

    private void onChannelUsersInvited() {
        if (mListener != null) {
            mListener.onChannelCreated();
        }
    }

    private void onChannelUserInvitationsFailed() {
        // The channel already exists at this point, so the host is still notified and the toast
        // points the user to inviting people later.
        showToast("The channel was created but we were unable to invite the selected users. Please try inviting them from the channel options menu.");
        if (mListener != null) {
            mListener.onChannelCreated();
        }
    }

    /**
     * The users travel as a JSON string under EXTRA_USERS in the arguments Bundle, which the
     * platform keeps when the fragment is re-created. onCreate reads the string back with the same
     * TypeToken.
     */
    public static CreateChannelFragment newInstance(List<WellaNorUser> users) {
        CreateChannelFragment fragment = new CreateChannelFragment();
        Type type = new TypeToken<List<WellaNorUser>>(){}.getType();
        String usersSerialized = new Gson().toJson(users, type);
        Bundle args = new Bundle();
        args.putString(EXTRA_USERS, usersSerialized);
        fragment.setArguments(args);
        return fragment;
    }
}
