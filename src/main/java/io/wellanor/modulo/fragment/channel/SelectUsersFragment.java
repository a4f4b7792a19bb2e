/*
 * Shows a searchable directory of users fetched from the client, lets the user select some and
 * reports the selection to the host activity. The full list and the selection live in mAdapter. If
 * a state restore has already built it, onStart reuses it; otherwise retrieveUsers fetches the
 * users and switches the ViewAnimator between the loading, directory and error panes. The adapter
 * calls back onSelectedUsersChanged, which shows or hides the next button and forwards both lists
 * to the Listener, and the button sends the selection through onSelectedUsersConfirmed.
 * onSaveInstanceState stores both lists as JSON so onCreate can rebuild the adapter without
 * fetching again.
 */
package io.wellanor.modulo.fragment.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.wellanor.modulo.R;
import io.wellanor.modulo.view.adapter.SelectUsersAdapter;
import io.wellanor.wellanorSdk.PaginatedResponse;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorFetchCallback;

import java.lang.reflect.Type;
import java.util.List;

public class SelectUsersFragment extends Fragment implements SelectUsersAdapter.Listener {

    /**
     * Used only as saved-state keys, and the two lists are always saved and restored together.
     */
    private static final String EXTRA_USERS = "SelectedUsersFragment.extra.users";
    private static final String EXTRA_SELECTED_USERS = "SelectedUsersFragment.extra.selected_users";

    /**
     * Child indexes in the ViewAnimator, so they must match the order of its children in
     * fragment_user_selection.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_DIRECTORY = 1;
    private static final int VIEW_ERROR = 2;

    public interface Listener {

        void onSelectedUsersChanged(List<WellaNorUser> users, List<WellaNorUser> selectedUsers);

        void onSelectedUsersConfirmed(List<WellaNorUser> users);
    }

    private Listener mListener;

    private ViewAnimator mViewAnimator;

    private RecyclerView mRecyclerView;

    private SelectUsersAdapter mAdapter;

    private FloatingActionButton mFloatingActionButton;

    private TextView mErrorView;

    public SelectUsersFragment() {
        // Set in the constructor so the search menu is created for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when a list was saved. On a first launch, or when state was saved before
        // the fetch finished, mAdapter stays null and onStart fetches the users.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_USERS)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<WellaNorUser>>(){}.getType();

            String usersList = savedInstanceState.getString(EXTRA_USERS);
            String selectedUsersList = savedInstanceState.getString(EXTRA_SELECTED_USERS);

            List<WellaNorUser> users = gson.fromJson(usersList, type);
            List<WellaNorUser> selectedUsers = gson.fromJson(selectedUsersList, type);

            mAdapter = new SelectUsersAdapter(users);
            mAdapter.setSelectedUsers(selectedUsers);
            mAdapter.setListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_selection, container, false);
        mViewAnimator = view.findViewById(R.id.view_animator);
        mRecyclerView = view.findViewById(R.id.recycler_users);
        mErrorView = view.findViewById(R.id.tv_error);
        mFloatingActionButton = view.findViewById(R.id.fab_next);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        initFloatingActionButton();
        initRetryButton(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null adapter means there is no data yet, either restored or fetched.
        if (mAdapter == null) {
            retrieveUsers();
        } else {
            mRecyclerView.setAdapter(mAdapter);
            setCurrentView(VIEW_DIRECTORY);
            // Runs again after a restore so the button visibility and the host's copy of the
            // selection match the restored state.
            onSelectedUsersChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the fetch succeeds, so a later restore fetches again.
        if (mAdapter != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<WellaNorUser>>(){}.getType();

            String usersList = gson.toJson(mAdapter.getUsers(), type);
            String selectedUsersList = gson.toJson(mAdapter.getSelectedUsers(), type);

            outState.putString(EXTRA_USERS, usersList);
            outState.putString(EXTRA_SELECTED_USERS, selectedUsersList);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_select_users, menu);
        initSearchView(menu);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    private void initFloatingActionButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is visible only when at least one user is selected, so this sends a
                // non-empty selection.
                mListener.onSelectedUsersConfirmed(mAdapter.getSelectedUsers());
            }
        };
        mFloatingActionButton.setOnClickListener(listener);
    }

    private void initRetryButton(View rootView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveUsers();
            }
        };
        rootView.findViewById(R.id.btn_retry).setOnClickListener(listener);
    }

    private void initSearchView(Menu menu) {
        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The menu can exist before the fetch finishes, and text typed before then is not
                // applied to the list.
                if (mAdapter != null) {
                    mAdapter.setFilter(newText);
                }
                return false;
            }
        };
        // Expects action_search in menu_select_users to have a SearchView as its action view, or
        // this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(listener);
    }

    private void setCurrentView(int viewIndex) {
        mViewAnimator.setDisplayedChild(viewIndex);
    }

    private void retrieveUsers() {
        // Shows the loading pane first. The retry button on the error pane runs this method again.
        setCurrentView(VIEW_LOADING);

        WellaNorFetchCallback<PaginatedResponse<List<WellaNorUser>>> callback = new WellaNorFetchCallback<PaginatedResponse<List<WellaNorUser>>>() {

            @Override
            public void onFetchComplete(PaginatedResponse<List<WellaNorUser>> response, WellaNorException error) {
                if (error == null) {
                    List<WellaNorUser> users = response.getResult();
                    // Removes the entry equal to the signed-in user, so users cannot select
                    // themselves.
                    users.remove(WellaNorClient.getInstance().getCurrentUser());
                    // Each successful fetch replaces the adapter, so any earlier selection and
                    // filter are dropped.
                    mAdapter = new SelectUsersAdapter(users);
                    mAdapter.setListener(SelectUsersFragment.this);
                    mRecyclerView.setAdapter(mAdapter);
                    setCurrentView(VIEW_DIRECTORY);
                } else {
                    // The error pane shows the exception's own localized message.
                    mErrorView.setText(error.getLocalizedMessage());
                    setCurrentView(VIEW_ERROR);
                }
            }
        };
        WellaNorClient.getInstance().getUsers(1, 500, callback);
    }

    @Override
    public void onSelectedUsersChanged() {
        // Hides the next button when nothing is selected, then sends both the full and the
        // selected lists to the host on every change.
        mFloatingActionButton.setVisibility(mAdapter.getSelectedUsers().isEmpty() ? View.GONE : View.VISIBLE);
        mListener.onSelectedUsersChanged(mAdapter.getUsers(), mAdapter.getSelectedUsers());
    }
}
