/*
 * Shows the two conversation lists as tabs over a pager and drives a record button whose icon and
 * touch handling follow the state a ConversationsViewModel publishes. Injection in onAttach
 * supplies the factory that onCreate uses to obtain the view model, and onViewCreated wires the
 * views. Each onStart opens RxJava subscriptions that onStop clears, so view updates arrive only
 * while the fragment is started. Tab choice flows both ways: a tab tap calls
 * selectConversationList, and the view model's list stream selects the matching tab. A channel
 * load that onStart skipped because the view model asked to delay it is run by setViewState once
 * the state returns to NORMAL.
 */
package io.wellanor.modulo.fragment.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.base.BaseActivity;
import io.wellanor.modulo.activity.entity.CreateEntityActivity;
import io.wellanor.modulo.event.LocalConversationListEvent;
import io.wellanor.modulo.managers.NetworkManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.utility.PermissionUtility;
import io.wellanor.modulo.utility.misc.PTTTouchListener;
import io.wellanor.modulo.utility.misc.TTTTouchListener;
import io.wellanor.modulo.view.adapter.ConversationListPagerAdapter;
import io.wellanor.modulo.view.widget.SwipeToggleViewPager;
import io.wellanor.modulo.view.widget.UnreadIndicator;
import io.wellanor.modulo.viewmodel.ConversationsViewModel;

import java.util.List;

import javax.inject.Inject;

public class ConversationsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseActivity.MessageBarListener {

    /**
     * Record button modes. RECORDING shows the stop icon. RECEIVING shows another icon and removes
     * the touch listener, so touches do nothing. NORMAL restores the microphone icon and a fresh
     * listener.
     */
    public enum ViewState {
        NORMAL,
        RECORDING,
        RECEIVING
    }

    @Inject
    public ViewModelProvider.Factory mFactory;

    @Inject
    public SoundManager mSoundManager;

    @Inject
    public SettingsManager mSettings;

    @Inject
    public NetworkManager mNetworkManager;

    protected ConversationsViewModel mViewModel;
    /**
     * One shared callback object. Every listener built by getFabTouchListener forwards to it, so
     * all of them end in the same three recording methods.
     */
    protected FabTouchListener mFabTouchListener = new FabTouchListener();

    private TabLayout mTabLayout;
    /**
     * Set in onStart, when no fetch is due, to the result of shouldDelayChannelListRetrieval.
     * setViewState runs the fetch on the next NORMAL state and then clears the flag.
     */
    private boolean mDidDelayChannelLoad = false;
    private SwipeToggleViewPager mViewPager;
    private FloatingActionButton mFabRecord;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds every subscription and request started here. clear() in onStop disposes them all but
     * leaves the container usable, so the next onStart can add to it again; dispose() would
     * instead make later additions be disposed at once.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    // Lifecycle
    // --------------------------------------------------------------------------------------------

    public ConversationsFragment() {
        super();
        // Without this the host never calls onCreateOptionsMenu, and the create-entity action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before anything else because onCreate passes mFactory to
        // ViewModelProviders; if it came later, the factory would still be null there.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        // Register ourselves as the listener for when the message bar should be shown or hidden.
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).mMessageBarListener = this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment's ViewModelStore, so a configuration change gets back the same
        // view model instance.
        mViewModel = ViewModelProviders.of(this, mFactory).get(ConversationsViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        // Pull-to-refresh stays off until the first load ends. Both onChannelsRetrieved and
        // onChannelRetrievalFailed turn it on.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(new ConversationListPagerAdapter(getChildFragmentManager()));

        mFabRecord = view.findViewById(R.id.fab_record);

        mTabLayout = view.findViewById(R.id.tab_layout);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds one tab per adapter page, which is why initializeTabs has to
        // run after this line.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabSelectionListener());

        initializeTabs();
    }

    @Override
    public void onStart() {
        super.onStart();
        initializeSubscriptions();

        // Either fetches now or records whether the fetch must wait for a NORMAL view state. When
        // both checks are false, nothing is loaded from here.
        if (mViewModel.shouldFetchChannelList()) {
            fetchConversations();
        } else {
            mDidDelayChannelLoad = mViewModel.shouldDelayChannelListRetrieval();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the first tab's indicator on every resume, in addition to the redraws after
        // loads and state changes.
        refreshRecentUnreadIndicator();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop so that no subscriber touches the views once the fragment
        // stops. A pending fetch is cancelled as well, and its result is dropped.
        disposeSubscriptions();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Drops the listener registered in onAttach so the activity no longer calls into a
        // detached fragment.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity)getContext()).mMessageBarListener = null;
        }

        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_channel_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_entity) {
            startActivity(new Intent(getContext(), CreateEntityActivity.class));
            // Returning true marks the item as handled; any other item falls through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // FAB
    // --------------------------------------------------------------------------------------------

    class FabTouchListener implements PTTTouchListener.Listener, TTTTouchListener.Listener {
        @Override
        public void onButtonPressed() {
            startRecording();
        }

        @Override
        public void onButtonReleased() {
            stopRecording();
        }

        @Override
        public void onButtonClicked() {
            toggleRecording();
        }
    }

    // Subscriptions
    // --------------------------------------------------------------------------------------------

    private void initializeSubscriptions() {
        // All four streams use distinctUntilChanged, so a repeated equal value causes no work.
        // Each is observed on the main thread because its handler changes views. This first stream
        // replaces the record button's touch listener whenever the push-to-talk value changes.
        mDisposable.add(mViewModel.getPtt()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isPttEnabled ->
                        mFabRecord.setOnTouchListener(getFabTouchListener(isPttEnabled))));

        mDisposable.add(mViewModel.getState()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    refreshRecentUnreadIndicator();
                    setViewState(state);
                }));

        mDisposable.add(mViewModel.getList()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Selecting a tab that is not already selected also fires onTabSelected, which
                    // passes the same index back to selectConversationList.
                    TabLayout.Tab tab = getTabForSelectedChannelList();
                    if (tab != null) {
                        tab.select();
                    }
                }));

        mDisposable.add(mViewModel.getConversation()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversation -> {
                    // An emission whose getValue() is null leaves the button as it is. Otherwise
                    // the button is matched to shouldShowActionButton.
                    if (conversation.getValue() != null) {
                        updateFloatingActionButton();
                    }
                }));
    }

    private void disposeSubscriptions() {
        mDisposable.clear();
    }

    // Network Operations
    // --------------------------------------------------------------------------------------------

    private void fetchConversations() {
        // Added to mDisposable, so stopping the fragment before the list arrives cancels the
        // request and neither callback runs.
        mDisposable.add(mViewModel.getAllConversations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onChannelsRetrieved,
                        this::onChannelRetrievalFailed));
    }

    private void refreshConversations() {
        // Uses the same callbacks as fetchConversations; only the view model call differs, so a
        // pull-to-refresh ends exactly like a first load.
        mDisposable.add(mViewModel.refreshConversations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onChannelsRetrieved,
                        this::onChannelRetrievalFailed));
    }

    private void onChannelsRetrieved(List<Conversation> channels) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        // The record button is made visible after any successful load, whatever the list's size.
        mFabRecord.setVisibility(View.VISIBLE);
        refreshRecentUnreadIndicator();
    }

    private void onChannelRetrievalFailed(Throwable error) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        // Re-enabling pull-to-refresh lets the user retry. The failure itself is passed on through
        // LocalConversationListEvent rather than shown here.
        LocalConversationListEvent.notifyConversationsSetFailed();
    }

    // View State
    // --------------------------------------------------------------------------------------------

    protected void refreshRecentUnreadIndicator() {
        // Only the first tab is checked. Each lookup can return null (no tab, no custom view yet,
        // or a view without the indicator), and in that case nothing is refreshed.
        TabLayout.Tab tab = mTabLayout.getTabAt(0);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                UnreadIndicator unreadIndicator =
                        customView.findViewById(R.id.view_unread_indicator);

                if (unreadIndicator != null) {
                    unreadIndicator.refresh();
                }
            }
        }
    }

    // Called when the view state subscription emits a value.
    protected void setViewState(ViewState state) {
        // The delayed load runs at most once, because the flag is cleared as soon as a NORMAL
        // state triggers the fetch. The check comes before the switch, so it runs whatever else
        // the state changes.
        if (mDidDelayChannelLoad && state == ViewState.NORMAL) {
            fetchConversations();
            mDidDelayChannelLoad = false;
        }

        switch (state) {
            case RECORDING:
                // The current touch listener is kept while recording, so a release or a click can
                // still stop the recording.
                mFabRecord.setImageResource(R.drawable.ic_stop);
                break;
            case RECEIVING:
                mFabRecord.setImageResource(R.drawable.ic_lightning_red);
                mFabRecord.setOnTouchListener(null);
                break;
            case NORMAL:
                mFabRecord.setImageResource(R.drawable.ic_fab_mic);
                // Builds a fresh listener from the current setting, restoring the one removed in
                // RECEIVING.
                mFabRecord.setOnTouchListener(getFabTouchListener(mSettings.isPushToTalkEnabled()));
                break;
        }
    }

    // Action Button
    // --------------------------------------------------------------------------------------------

    public void hideFloatingActionButton() {
        // The isShown check keeps hide from being called on a button that is already hidden.
        if (mFabRecord.isShown()) {
            mFabRecord.hide();
        }
    }

    public void showFloatingActionButton() {
        // Showing is also gated on shouldShowActionButton, so this call can leave the button
        // hidden.
        if (!mFabRecord.isShown() && mViewModel.shouldShowActionButton()) {
            mFabRecord.show();
        }
    }

    public void updateFloatingActionButton() {
        // Example: if shouldShowActionButton is false and the button is shown, it is hidden; if it
        // is true and the button is hidden, it is shown. In the other two combinations nothing
        // changes.
        if (!mViewModel.shouldShowActionButton() && mFabRecord.isShown()) {
            hideFloatingActionButton();
        } else if (mViewModel.shouldShowActionButton() && !mFabRecord.isShown()) {
            showFloatingActionButton();
        }
    }

    // SwipeRefreshLayout.OnRefreshListener
    // ----------------------------------------------------------------------------

    @Override
    public void onRefresh() {
        refreshConversations();
    }

    // Recording
    // --------------------------------------------------------------------------------------------

    protected void toggleRecording() {
        // Reached through onButtonClicked. The view model's isRecording decides whether this click
        // stops or starts a recording.
        if (mViewModel.isRecording()) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    protected void startRecording() {
        // Without the record-audio permission, the permission is requested instead and the view
        // model is not called.
        if (PermissionUtility.isRecordAudioPermissionGranted(getContext())) {
            mViewModel.startRecording();
        } else {
            PermissionUtility.requestRecordAudioPermission(this);
        }
    }

    protected void stopRecording() {
        // Checks the same permission as startRecording, so without it a release or click requests
        // the permission instead of reaching the view model.
        if (PermissionUtility.isRecordAudioPermissionGranted(getContext())) {
            mViewModel.stopRecording();
        } else {
            PermissionUtility.requestRecordAudioPermission(this);
        }
    }

    protected View.OnTouchListener getFabTouchListener(boolean isPttEnabled) {
        // Picks between the two listener types from the push-to-talk setting at the moment of the
        // call. Both types report to the shared mFabTouchListener.
        return mSettings.isPushToTalkEnabled() ?
                new PTTTouchListener(getContext(), mFabTouchListener) :
                new TTTTouchListener(getContext(), mFabTouchListener);
    }

    // Tabs
    // --------------------------------------------------------------------------------------------

    private void initializeTabs() {
        // Each tab created by setupWithViewPager gets the view the adapter builds for its
        // position. A null view leaves that tab with its default look.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            // Grab the tab view.
            ConversationListPagerAdapter adapter =
                    (ConversationListPagerAdapter) mViewPager.getAdapter();

            // These custom views are what refreshRecentUnreadIndicator later searches for the
            // unread indicator.
            View customView = adapter.getTabView(getContext(), i);

            if (customView != null) {
                // Set the custom view.
                TabLayout.Tab tab = mTabLayout.getTabAt(i);

                if (tab != null) {
                    tab.setCustomView(customView);
                }
            }
        }
    }

    // Called when the selected list subscription emits a value.
    protected TabLayout.Tab getTabForSelectedChannelList() {
        int index;

        // Example: list 1 gives index 1, the second tab. Any value other than 0 or 1 gives -1, for
        // which getTabAt returns null, and the list subscriber then skips the select.
        switch (mViewModel.getSelectedList()) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            default:
                index = -1;
                break;
        }

        return mTabLayout.getTabAt(index);
    }

    class TabSelectionListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Positions other than 0 and 1 are ignored, so only the first two tabs change the
            // selected list.
            switch (tab.getPosition()) {
                case 0:
                    mViewModel.selectConversationList(0);
                    break;
                case 1:
                    mViewModel.selectConversationList(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // No-op
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // No-op
        }
    }

    // MessageBarListener
    // --------------------------------------------------------------------------------------------

    @Override
    public void willShowMessageBar(int height, int duration) {
        // No-op.
    }

    /**
     * Both message bar callbacks are empty, so registering in onAttach has no visible effect on
     * this fragment.
     */
    @Override
    public void willHideMessageBar(int height, int duration) {
        // No-op.
    }
}
