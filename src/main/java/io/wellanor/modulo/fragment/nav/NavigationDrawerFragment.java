/*
 * Drives a navigation drawer panel that shows initials, name and team text from a view model, and
 * switches one RecyclerView between a list of navigation options and a list of teams. The hosting
 * activity must implement Listener and must call initialize with its DrawerLayout and Toolbar,
 * since mDrawerLayout is only set there. While the fragment is started it subscribes to the view
 * model's stream of ViewState values. Each state sets progress and error visibility, the indicator
 * rotation and which adapter is shown. Picking a navigation option closes the drawer and forwards
 * the option to the host, while the team list's clicks open screens for switching or creating a
 * team.
 */
package io.wellanor.modulo.fragment.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.CreateTeamActivity;
import io.wellanor.modulo.activity.SwitchTeamActivity;
import io.wellanor.modulo.model.NavigationOption;
import io.wellanor.modulo.utility.KeyboardUtility;
import io.wellanor.modulo.view.adapter.NavigationAdapter;
import io.wellanor.modulo.view.adapter.SwitchTeamsAdapter;
import io.wellanor.modulo.viewmodel.NavigationDrawerViewModel;
import io.wellanor.modulo.viewmodel.ViewState;
import io.wellanor.wellanorSdk.WellaNorSession;

import java.util.List;

import javax.inject.Inject;

public class NavigationDrawerFragment extends Fragment
        implements NavigationAdapter.Listener, SwitchTeamsAdapter.Listener {

    /**
     * Required interface for hosting activities.
     */
    public interface Listener {
        void onNavigationOptionSelected(NavigationOption option);
    }

    // Data.

    @Inject
    public ViewModelProvider.Factory mViewModelFactory;
    /**
     * Obtained in onCreate from mViewModelFactory, which injection in onAttach must already have
     * set.
     */
    NavigationDrawerViewModel mViewModel;
    private Listener mListener;
    /**
     * Both adapters are created once and reused; presentNavigation, presentTeams and
     * onTeamViewClick compare against these exact instances to tell which list is showing.
     */
    private NavigationAdapter mNavigationAdapter = new NavigationAdapter(this);
    private SwitchTeamsAdapter mTeamsAdapter = new SwitchTeamsAdapter(SwitchTeamsAdapter.ListType.Navigation, this);
    /**
     * Holds the view-state subscription, which is added in onStart and disposed in onStop, so
     * states are only handled while the fragment is started.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private Unbinder mUnbinder;

    // Root view.
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    // Subviews.
    @BindView(R.id.tv_initials)
    TextView mInitialsView;
    @BindView(R.id.tv_name)
    TextView mNameView;
    @BindView(R.id.tv_team)
    TextView mTeamView;
    @BindView(R.id.rv_navigation)
    RecyclerView mRecyclerView;
    @BindView(R.id.pb_loading)
    ProgressBar mProgress;
    @BindView(R.id.tv_error)
    TextView mErrorView;
    @BindView(R.id.iv_team_indicator)
    ImageView mIndicatorView;

    // Life cycle.

    public void onAttach(Context context) {
        // Injection runs first so mViewModelFactory is ready by the time onCreate builds the view
        // model.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        // A host that does not implement Listener fails here at attach time rather than on the
        // first option selection.
        try {
            mListener = (Listener)context;
        } catch (ClassCastException catcher) {
            throw new ClassCastException("Activity must implement NavigationDrawerFragment.Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grab off a view model.
        mViewModel = ViewModelProviders.of(this, mViewModelFactory).get(NavigationDrawerViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Main state changes.
        mDisposables.add(mViewModel.getState().observeOn(AndroidSchedulers.mainThread()).subscribe(viewState -> {
            // observeOn moves delivery to the main thread, which the handler needs because it
            // changes views and adapters.
            onViewStateChanged(viewState);
        }));
    }

    @Override
    public void onStop() {
        // clear disposes the current subscription but leaves the container usable for the next
        // onStart.
        mDisposables.clear();
        super.onStop();
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before refreshSubviews, which writes to the bound text views; the
        // Unbinder is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        refreshSubviews();
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound view fields; by this point onStop has already ended the subscription
        // that would touch them.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    // Public.

    public void initialize(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;

        // Set up drawer.
        mDrawerToggle = new ActionBarDrawerToggle(
            getActivity(),
            mDrawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Each opening hides the soft keyboard and re-reads the user text from the view
                // model.
                KeyboardUtility.DismissKeyboard(getActivity());
                refreshSubviews();
            }
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Closing asks for the navigation state, so the drawer reopens on the option list
                // rather than on teams.
                mViewModel.displayNavigation();
            }
        };

        // syncState is posted so the toggle icon is matched to the drawer's state after the layout
        // pass.
        mDrawerLayout.post(() -> mDrawerToggle.syncState());
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    void refreshSubviews() {
        mInitialsView.setText(mViewModel.getInitials());
        mNameView.setText(mViewModel.getName());
        mTeamView.setText(mViewModel.getTeam());
    }

    void onViewStateChanged(ViewState state) {
        // Loading and Error clear the list, Navigation and Teams pick an adapter, and any other
        // state only updates progress, error and indicator.
        boolean isLoading = state instanceof ViewState.Loading;
        boolean isError = state instanceof ViewState.Error;
        mProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        // The indicator turns to 180 degrees in the Navigation state and back to 0 for every other
        // state, including Teams.
        mIndicatorView.animate().rotation(state instanceof ViewState.Navigation ? 180 : 0);

        if (isLoading || isError) {
            mRecyclerView.setAdapter(null);
        } else if (state instanceof ViewState.Navigation) {
            presentNavigation();
        } else if (state instanceof ViewState.Teams) {
            presentTeams(((ViewState.Teams)state).getTeams());
        }
    }

    private void presentNavigation() {
        // The adapter is swapped only on a change, so a repeated Navigation state neither resets
        // the list nor replays the layout animation.
        if (mRecyclerView.getAdapter() != mNavigationAdapter) {
            mRecyclerView.setAdapter(mNavigationAdapter);
            mRecyclerView.scheduleLayoutAnimation();
        }
    }

    private void presentTeams(List<WellaNorSession> teamList) {
        // Team data is pushed on every Teams state, even when the teams adapter is already
        // attached.
        mTeamsAdapter.setTeams(teamList);
        if (mRecyclerView.getAdapter() != mTeamsAdapter) {
            mRecyclerView.setAdapter(mTeamsAdapter);
            mRecyclerView.scheduleLayoutAnimation();
        }
    }

    // View interaction.

    @OnClick(R.id.tv_team)
    public void onTeamViewClick() {
        // Toggles the list: if anything other than the navigation adapter is attached (teams, or
        // null after loading or error), navigation is requested; otherwise teams are.
        if (mRecyclerView.getAdapter() != mNavigationAdapter) {
            mViewModel.displayNavigation();
        } else {
            mViewModel.displayTeams();
        }
    }

    @OnClick(R.id.tv_error)
    public void onTeamsErrorClick() {
        // Requests the team list from the view model when the error text is tapped.
        mViewModel.displayTeams();
    }

    // Navigation adapter listener.

    @Override
    public void onNavigationOptionSelected(NavigationOption option){
        // mDrawerLayout is set only by initialize, and mListener is null after onDetach, so this
        // path needs both to have happened in that order.
        mDrawerLayout.closeDrawer(Gravity.START);
        mListener.onNavigationOptionSelected(option);
    }

    // Switch teams adapter listener.

    @Override
    public void onTeamClick(WellaNorSession team) {
        // Hands the chosen session to SwitchTeamActivity; the drawer is left as it is.
        SwitchTeamActivity.Companion.start(getContext(), team);
    }

    @Override
    public void onCreateTeamClick() {
        startActivity(new Intent(getContext(), CreateTeamActivity.class));
    }
}
