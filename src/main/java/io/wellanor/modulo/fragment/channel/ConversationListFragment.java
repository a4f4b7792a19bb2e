/*
 * Shows one of the conversation lists, chosen by an index argument, in the shared list screen.
 * After injection it gets the activity-scoped view model, and while started it subscribes to that
 * list's conversations and feeds them to the adapter, switching between loading, empty, list and
 * error states. Row actions select, open, favourite or mute a conversation through
 * ConversationManager, ConversationActivity and PreferenceUtility. Refreshes and the floating
 * action button are handed to a parent ConversationsFragment when there is one.
 */
package io.wellanor.modulo.fragment.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.channel.ConversationActivity;
import io.wellanor.modulo.event.LocalConversationListEvent;
import io.wellanor.modulo.fragment.base.BaseListFragment;
import io.wellanor.modulo.managers.AppNotificationManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.Optional;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.view.adapter.ConversationListAdapter;
import io.wellanor.modulo.viewmodel.list.ConversationListViewModel;
import io.wellanor.modulo.viewmodel.list.ConversationViewModel;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConversationListFragment extends BaseListFragment implements ConversationListAdapter.Listener
{
    private static final String ARG_LIST_INDEX = "ConversationListFragment.arg.list.index";

    /**
     * The index selects which list the view model returns and which events apply. Indices 0 and 1
     * have their own empty-state text, and 1 is also the list that favourites are added to or
     * removed from.
     */
    private int mListIndex;
    private Disposable mDisposable;
    private ConversationListAdapter mAdapter;
    private ConversationListViewModel mViewModel;

    @Inject
    ViewModelProvider.Factory mFactory;

    @Inject
    AppNotificationManager mNotificationManager;

    @Inject
    RecorderManager mRecorderManager;

    public ConversationListFragment()
    {
        // Required empty constructor
        mListIndex = 0;
    }

    public static ConversationListFragment newInstance(int index)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_INDEX, index);

        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        // Injection runs before super.onAttach, so mFactory is already set when the view model is
        // requested just below.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        // The view model is keyed to the activity, so every list fragment in that activity shares
        // one instance; the cast requires the context to be a FragmentActivity.
        mViewModel = ViewModelProviders.of((FragmentActivity) context, mFactory).get(ConversationListViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Without arguments the index keeps the constructor's default of 0.
            mListIndex = getArguments().getInt(ARG_LIST_INDEX);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The list's own pull is turned off, so only the empty and error views can start a
        // refresh.
        mRefreshLayout.setEnabled(false);
        setEmptyLabel(buildEmptyLabelText());
        setErrorLabel(getString(R.string.error_message_voice_layer_channel_list));

        mRecyclerView.setItemAnimator(new ConversationListAdapter.ConversationItemAnimator(mRecyclerView, mRecorderManager));
        mRecyclerView.setLayoutManager(new ScrollAwareLayoutManager(getContext()));

        // The adapter is attached only when the first non-null list arrives, so the loading child
        // stays on until then.
        mAdapter = new ConversationListAdapter();
        mAdapter.setListener(this);

        // The screen starts on loading without animation, because there is no earlier state to
        // animate from.
        setViewState(STATE_LOADING, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Notifications stay off while this list is started and are turned back on in onStop.
        mNotificationManager.disableNotifications();
        // Registering here and unregistering in onStop limits onEvent to the started period.
        EventBus.getDefault().register(this);

        // Each start makes a fresh subscription, and updates are delivered on the main thread
        // because they touch views.
        mDisposable = mViewModel.getConversations(mListIndex)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(conversations -> this.onConversationListChanged(conversations));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        mNotificationManager.enableNotifications();
        // Disposing stops list updates to a stopped fragment, and clearing the field means the
        // null check skips a second dispose.
        if (mDisposable != null)
        {
            mDisposable.dispose();
            mDisposable = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConversationSelected(Conversation conversation)
    {
        // The selection is recorded together with the index of the list it came from.
        ConversationManager.getInstance().setSelectedConversation(conversation, mListIndex);
    }

    @Override
    public void onConversationDetailsSelected(Conversation conversation)
    {
        // Conversations that are neither group nor user conversations open nothing.
        if (conversation instanceof GroupConversation)
        {
            ConversationActivity.start(getContext(), (GroupConversation) conversation);
        }
        else if (conversation instanceof UserConversation)
        {
            ConversationActivity.start(getContext(), (UserConversation) conversation);
        }
    }

    @Override
    public void onConversationFavoriteSelected(Conversation conversation)
    {
        // Favouriting toggles membership of list 1: a favourited conversation is removed from it,
        // and any other conversation is added.
        if (PreferenceUtility.isConversationFavorited(conversation.getId()))
        {
            ConversationManager.getInstance().removeConversation(conversation, 1);
        }
        else
        {
            ConversationManager.getInstance().addConversation(conversation, 1);
        }
    }

    @Override
    public void onConversationMuteSelected(Conversation conversation)
    {
        // Muting toggles an alert setting stored in preferences under the conversation id.
        if (PreferenceUtility.areAlertsMutedForConversation(conversation.getId()))
        {
            PreferenceUtility.unmuteAlertsForConversation(conversation.getId());
        }
        else
        {
            PreferenceUtility.muteAlertsForConversation(conversation.getId());
        }
    }

    /**
     * The pull on the empty or error view reloads the lists through the parent, as its own pull
     * does.
     */
    @Override
    public void onRefresh()
    {
        // Without a ConversationsFragment parent, a pull does nothing.
        if (getParentFragment() instanceof ConversationsFragment)
        {
            ((ConversationsFragment) getParentFragment()).onRefresh();
        }
    }

    private void onConversationListChanged(Optional<List<ConversationViewModel>> conversations)
    {
        // An empty Optional is ignored, so the current state, such as loading or error, stays on
        // screen.
        if (conversations.getValue() != null)
        {
            mAdapter.notifyChannelListUpdated(conversations.getValue());

            // The adapter is set only on the first update; later lists only update the adapter
            // that is already attached.
            if (mRecyclerView.getAdapter() == null)
            {
                mRecyclerView.setAdapter(mAdapter);
            }

            // An empty list shows the empty label, and any arriving list also replaces an error
            // state shown earlier.
            setViewState(mAdapter.getItemCount() == 0 ? STATE_EMPTY : STATE_LIST, true);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onEvent(LocalConversationListEvent event)
    {
        // EventBus delivers the event to every registered list fragment, so each one ignores
        // events meant for other lists.
        if (mListIndex != event.list)
        {
            return;
        }

        // Only a failed set is handled: it stops any refresh spinner and shows the error view.
        if (event.event == LocalConversationListEvent.CONVERSATION_SET_FAILED)
        {
            setRefreshing(false);
            setViewState(STATE_ERROR, true);
        }
    }

    private String buildEmptyLabelText()
    {
        // Indices 0 and 1 get their own text; any other index leaves the empty label blank.
        switch (mListIndex)
        {
            case 0:
            {
                return "You don't have any channels yet. Tap + to get started.";
            }

            case 1:
            {
                return "You haven't added any channels to your favorites yet.";
            }

            default:
            {
                return "";
            }
        }
    }

    /**
     * Hides the parent's floating action button when the list is scrolled to its last item and
     * shows it otherwise. The check runs after each scroll and each layout, but only while the
     * fragment is visible.
     */
    private class ScrollAwareLayoutManager extends LinearLayoutManager
    {
        ScrollAwareLayoutManager(Context context)
        {
            super(context, RecyclerView.VERTICAL, false);
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            // When the fragment is hidden, the list still scrolls but the button is left alone, so
            // an invisible list cannot change it.
            if (!ConversationListFragment.this.isVisible())
            {
                return super.scrollVerticallyBy(dy, recycler, state);
            }

            // Despite its name, dx holds the vertical distance actually scrolled, which must be
            // returned unchanged to RecyclerView.
            int dx = super.scrollVerticallyBy(dy, recycler, state);

            if(isLastPositionVisible())
            {
                hideFloatingActionButton();
            }
            else
            {
                showFloatingActionButton();
            }

            return dx;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            // The check runs after layout so that the visible positions reflect the new data.
            super.onLayoutChildren(recycler, state);

            if (!ConversationListFragment.this.isVisible())
            {
                return;
            }

            if(isLastPositionVisible())
            {
                hideFloatingActionButton();
            }
            else
            {
                showFloatingActionButton();
            }
        }

        private boolean isLastPositionVisible()
        {
            int first = findFirstCompletelyVisibleItemPosition();
            int last = findLastCompletelyVisibleItemPosition();

            // With 10 items, showing items 3 to 9 gives true and hides the button, while showing 0
            // to 9 gives false, so a list that fits on screen keeps the button. With an empty
            // adapter, both positions are NO_POSITION (-1), and -1 equals 0 - 1, so the result is
            // true.
            return first != 0 && last == mAdapter.getItemCount() - 1;
        }

        private void hideFloatingActionButton()
        {
            if(getParentFragment() instanceof ConversationsFragment)
            {
                ((ConversationsFragment) getParentFragment()).hideFloatingActionButton();
            }
        }

        private void showFloatingActionButton()
        {
            if(getParentFragment() instanceof ConversationsFragment)
            {
                ((ConversationsFragment) getParentFragment()).showFloatingActionButton();
            }
        }
    }
}
