/*
 * Shows one conversation's messages, either a channel (group) or a single user, in a bottom-up
 * list with a child message bar for sending and recording. The first page is fetched from the
 * server, cleared of userless messages, merged with this conversation's queued and failed uploads
 * minus any recording in progress, sorted newest first, given to the adapter and written to the
 * local message cache. The cache callback then hides the spinner and may start auto playback.
 * Older pages load through a scroll listener that is replaced on each refresh; it uses a cursor
 * for user conversations and the oldest message id for channels. Between onStart and onStop the
 * fragment and its adapter receive EventBus events for messages, playback, recording, cache
 * changes and connection state.
 */
package io.wellanor.modulo.fragment.channel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dagger.android.support.AndroidSupportInjection;

import io.wellanor.modulo.R;
import io.wellanor.modulo.event.ClientConnectionEvent;
import io.wellanor.modulo.event.ClientMissedMessagesEvent;
import io.wellanor.modulo.event.LocalCacheEvent;
import io.wellanor.modulo.event.LocalMessageEvent;
import io.wellanor.modulo.event.LocalPlayerEvent;
import io.wellanor.modulo.event.LocalRecorderEvent;
import io.wellanor.modulo.fragment.base.BaseFragment;
import io.wellanor.modulo.fragment.misc.MessageBarFragment;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.NetworkManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SoundManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.DateUtility;
import io.wellanor.modulo.utility.ExceptionUtility;
import io.wellanor.modulo.utility.MessageUtility;
import io.wellanor.modulo.utility.PermissionUtility;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.utility.WellaNorAPIUtility;
import io.wellanor.modulo.view.adapter.MessagesAdapter;
import io.wellanor.wellanorSdk.PaginatedResponse;
import io.wellanor.wellanorSdk.WellaNorAttachment;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorConnectionState;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorFetchCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Arguments name either a user or a channel. The fragment also handles clicks on the adapter's
 * rows and the message bar's send and record callbacks, and its host activity must implement
 * Listener.
 */
public class MessagesFragment extends BaseFragment
        implements MessagesAdapter.OnItemClickListener, MessageBarFragment.Listener
{
    /**
     * Serves as the number of messages asked for per page and as the full-page test for channels:
     * a channel page of exactly 25 means another page may exist.
     */
    private static final int MESSAGE_PAGE_SIZE = 25;
    /**
     * Paging starts when the last visible position plus 8 exceeds the item count; with 25 items
     * that is from position 18 onward.
     */
    private static final int MESSAGE_LOAD_THRESHOLD = 8;
    /**
     * onCreate checks the channel key first, so a bundle holding both keys builds a group
     * conversation.
     */
    private static final String ARG_USER = "MessagesFragment.User";
    private static final String ARG_CHANNEL = "MessagesFragment.Channel";
    /**
     * Tag of the message bar child fragment, so onViewCreated can find the bar the child fragment
     * manager restored after recreation instead of adding a second one.
     */
    private static final String FRAGMENT_TAG_MESSAGE_BAR = "message_bar";
    /**
     * Set by AndroidSupportInjection in onAttach and used to start, stop and inspect recordings.
     */
    @Inject
    public RecorderManager mRecorder;
    @Inject
    public SoundManager mSoundManager;
    @Inject
    public NetworkManager mNetworkManager;
    /**
     * Created in onActivityCreated and registered on the EventBus with the fragment in onStart, so
     * it must exist before onStart runs.
     */
    private MessagesAdapter mAdapter;
    private Listener mListener;
    private RecyclerView mMessagesRecycler;
    private Button mMarkHeardButton;
    /**
     * Set from cache events when this conversation has foreground unread messages; the mark-heard
     * button slides in only while this is true and the last list item is off screen.
     */
    private boolean mEnableMarkHeadButton = false;
    private View mProgressView;
    private View mConnectionStatusView;
    /**
     * The channel or user being shown; stays null when the arguments carry neither key, and is
     * replaced by updateChannel and updateUser.
     */
    private Conversation mConversation;
    private TextView mEmptyView;
    private MessageBarFragment mMessageBarFragment;
    /**
     * Set when updateChannel or updateUser runs while the fragment is not visible; onResume clears
     * it and refreshes with the spinner.
     */
    private boolean mChannelDidChange;

    public MessagesFragment()
    {
    }

    /**
     * The user is stored under ARG_USER, and onCreate later wraps it in a UserConversation.
     */
    public static MessagesFragment newInstance(WellaNorUser user)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_USER, user);

        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The channel is stored under ARG_CHANNEL, and onCreate later wraps it in a GroupConversation.
     */
    public static MessagesFragment newInstance(WellaNorChannel channel)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CHANNEL, channel);

        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only finds views and configures the recycler here; the layout manager and adapter are
        // attached later in onActivityCreated.
        View layout = inflater.inflate(R.layout.fragment_messages, container, false);

        mMarkHeardButton = layout.findViewById(R.id.btn_mark_heard);
        mMarkHeardButton.setOnClickListener(view -> markAllMessagesAsRead());

        mEmptyView = layout.findViewById(R.id.layout_empty);
        mProgressView = layout.findViewById(R.id.progress);
        mConnectionStatusView = layout.findViewById(R.id.connection_status);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are off so rows updated in place are rebound without the cross-fade
        // DefaultItemAnimator would otherwise play.
        animator.setSupportsChangeAnimations(false);

        mMessagesRecycler = layout.findViewById(R.id.recycler_messages);
        mMessagesRecycler.setHasFixedSize(true);
        mMessagesRecycler.setItemAnimator(animator);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the bar under its tag, so a new bar
        // is built only when none is found.
        mMessageBarFragment =
                (MessageBarFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_MESSAGE_BAR);

        if (mMessageBarFragment == null)
        {
            // The bar is built for the channel or user in mConversation, which onCreate has
            // already set from the arguments.
            if (mConversation instanceof GroupConversation)
            {
                mMessageBarFragment = MessageBarFragment.newInstance(((GroupConversation) mConversation).getTarget());
                mMessageBarFragment.setListener(this);
            }
            else if (mConversation instanceof UserConversation)
            {
                mMessageBarFragment = MessageBarFragment.newInstance(((UserConversation) mConversation).getTarget());
                mMessageBarFragment.setListener(this);
            }

            getChildFragmentManager().beginTransaction()
                    .add(R.id.message_bar_container, mMessageBarFragment, FRAGMENT_TAG_MESSAGE_BAR).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        mAdapter = new MessagesAdapter();
        mAdapter.setOnItemClickListener(this);

        // Reverse layout messages so they will be displayed bottom-up.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);

        // Position 0, the newest message after sorting, is drawn at the bottom of the list.
        mMessagesRecycler.setLayoutManager(linearLayoutManager);
        mMessagesRecycler.setAdapter(mAdapter);

        // The first load shows the spinner; later refreshes from updateChannel or updateUser run
        // without it while visible.
        refreshMessages(true);
    }

    @Override
    public void onAttach(Context context)
    {
        // Injection comes first so the injected managers are ready for every later lifecycle step.
        AndroidSupportInjection.inject(this);

        super.onAttach(context);

        // A host that does not implement Listener fails at attach time rather than on the first
        // menu tap.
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
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            // The channel key wins when both are present; with neither, mConversation stays null.
            if (args.containsKey(ARG_CHANNEL))
            {
                mConversation = new GroupConversation((WellaNorChannel) args.getParcelable(ARG_CHANNEL));
            }
            else if (args.containsKey(ARG_USER))
            {
                mConversation = new UserConversation((WellaNorUser) args.getParcelable(ARG_USER));
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Both the fragment and the adapter subscribe here and unsubscribe in onStop, so events
        // fired while stopped are not delivered to either.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(mAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebinds every row when the fragment returns to the foreground.
        mAdapter.notifyDataSetChanged();

        // Performs the refresh that updateChannel or updateUser put off while the fragment was
        // hidden.
        if (mChannelDidChange)
        {
            mChannelDidChange = false;

            refreshMessages(true);
        }

        // The offline banner is set from the client's current state here, and
        // ClientConnectionEvent keeps it in step afterwards.
        boolean isConnected =
                WellaNorClient.getInstance().getConnectionState() == WellaNorConnectionState.CONNECTED;

        mConnectionStatusView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(mAdapter);

        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_channel_messages, menu);

        // Initialize emergency menu item
        Conversation emergencyConversation = ConversationManager.getInstance().getEmergencyConversation();

        // SOS shows only when an emergency conversation exists and it is not the conversation on
        // screen.
        menu.findItem(R.id.action_sos).setVisible((emergencyConversation != null)
                && !mConversation.equals(emergencyConversation));
        // Channel settings apply only to group conversations.
        menu.findItem(R.id.action_settings).setVisible(mConversation instanceof GroupConversation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_settings:
                // mListener is set in onAttach and cleared in onDetach, so menu actions reach the
                // host activity only while attached.
                mListener.onChannelOptionsRequested();
                return true;

            case R.id.action_sos:
                mListener.onBroadcastSosRequested();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results only pass to the base class; nothing here retries a recording or download after
        // a grant, so the user must tap again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The bar is pointed at the new channel even when hidden. Messages reload now without the
     * spinner when the fragment is visible, otherwise later in onResume.
     */
    public void updateChannel(WellaNorChannel channel)
    {
        mConversation = new GroupConversation(channel);

        if (mMessageBarFragment != null)
        {
            mMessageBarFragment.setChannel(channel);
        }

        if (isVisible())
        {
            refreshMessages(false);
        }
        else
        {
            mChannelDidChange = true;
        }
    }

    /**
     * Same flow as updateChannel for a direct conversation: bar updated, then reload now or
     * deferred to onResume.
     */
    public void updateUser(WellaNorUser user)
    {
        mConversation = new UserConversation(user);

        if (mMessageBarFragment != null)
        {
            mMessageBarFragment.setUser(user);
        }

        if (isVisible())
        {
            refreshMessages(false);
        }
        else
        {
            mChannelDidChange = true;
        }
    }

    public void refreshMessages(boolean showProgress)
    {
        // The adapter receives the conversation before the fetch starts. If mConversation is
        // neither kind, nothing is fetched.
        mAdapter.setConversation(mConversation);
        if (mConversation instanceof GroupConversation)
        {
            refreshChannelMessages(((GroupConversation) mConversation).getTarget(), showProgress);
        }
        else if (mConversation instanceof UserConversation)
        {
            refreshConversationMessages(((UserConversation) mConversation).getTarget(), showProgress);
        }
    }

    /**
     * The user API takes the page size before the cursor, and a null cursor asks for the newest
     * page. The spinner stays up until the cache write finishes, in either outcome, or the request
     * fails.
     */
    public void refreshConversationMessages(WellaNorUser targetUser, boolean showProgress)
    {
        showProgress(showProgress);

        targetUser.getMessages(MESSAGE_PAGE_SIZE, null, (response, exception) ->
        {
            if (exception == null)
            {
                // The response list itself is edited in place below.
                final List<WellaNorMessage> replacement = response.messages;

                // Drop messages that have no user.
                {
                    for (Iterator<WellaNorMessage> i = replacement.iterator(); i.hasNext(); )
                    {
                        WellaNorMessage item = i.next();
                        if (item.user == null)
                        {
                            i.remove();
                        }
                    }
                }

                // Leave out the active recording and add queued or failed uploads of this conversation.
                final WellaNorMessage operatingMessage = getActiveRecording();
                final List<WellaNorMessage> queuedMessages = getQueuedUploads();

                // WellaNorMessage equality finds the in-progress recording in both lists, so it is
                // left out of this load.
                if (operatingMessage != null)
                {
                    queuedMessages.remove(operatingMessage);
                    replacement.remove(operatingMessage);
                }

                // If there are locally stored messages, add them to the dataset
                for (WellaNorMessage m : queuedMessages)
                {
                    // contains() uses WellaNorMessage equality, so an upload the server already
                    // returned is not shown twice. Because the list grows inside the loop, a
                    // message found in both the pending and failed queues is also added only once.
                    if (!replacement.contains(m))
                    {
                        replacement.add(m);
                    }
                }

                // Server messages and local uploads are merged before sorting, so uploads land at
                // their creation time rather than at the end.
                sortMessages(replacement);

                // The list goes to the adapter first and then to the cache; only the cache
                // callback hides the spinner, so a cache error still ends the load.
                mAdapter.appendMessages(replacement);

                MessageDataCache.getInstance().cacheMessageData(replacement, new MessageDataCache.TransactionCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        super.onSuccess();
                        onMessageCacheUpdated();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        super.onError(error);
                        ExceptionUtility.log(error);

                        onMessageCacheUpdated();
                    }
                });

                ConversationScrollListener scrollListener = new ConversationScrollListener();
                scrollListener.setIsMoreAvailable(response.isNextPageAvailable);
                // Keeps the last cursor the server returned for the next page; an empty cursor
                // list leaves it null.
                scrollListener.setCursor((response.cursors.isEmpty())
                        ? null : response.cursors.get(response.cursors.size() - 1));

                // Clearing first leaves a single paging listener, so the one from an earlier load
                // stops requesting pages.
                mMessagesRecycler.clearOnScrollListeners();
                mMessagesRecycler.addOnScrollListener(scrollListener);
            }
            else
            {
                // Hides the spinner and shows the list again so the screen does not stay on the
                // progress view after a failed request.
                showProgress(false);
                WellaNorAPIUtility.presentApiRequestErrorToast(getContext(), exception);
            }
        });
    }

    /**
     * The channel API takes an optional anchor id first and the page size second; a null anchor
     * asks for the newest messages.
     */
    public void refreshChannelMessages(WellaNorChannel channel, boolean showProgress)
    {
        // Without read permission a broadcast notice replaces the messages, paging is turned off
        // by removing scroll listeners, and no request is made.
        if (!channel.isReadPermitted())
        {
            mMessagesRecycler.clearOnScrollListeners();
            mEmptyView.setText(R.string.message_status_broadcast);
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        showProgress(showProgress);

        channel.getMessages(null, MESSAGE_PAGE_SIZE, new WellaNorFetchCallback<PaginatedResponse<List<WellaNorMessage>>>()
        {
            @Override
            public void onFetchComplete(PaginatedResponse<List<WellaNorMessage>> paginatedResult,
                                        WellaNorException exception)
            {
                if (exception == null)
                {
                    List<WellaNorMessage> replacement = paginatedResult.getResult();

                    // A page of exactly MESSAGE_PAGE_SIZE (25) from the server is taken to mean older
                    // messages may exist. 24 or fewer ends paging for this listener.
                    boolean hasMessages = replacement.size() == MESSAGE_PAGE_SIZE;
                    // The last item of the server page is the oldest message. Its id anchors the
                    // next older page.
                    String oldestMessageId = hasMessages ? replacement.get(replacement.size() - 1).id : null;

                    // Drop messages that have no user.
                    {
                        // Filtering runs after the page size and oldest id are read, so 25
                        // returned with 3 userless messages still counts as full, keeps the
                        // server's oldest id as anchor and shows 22.
                        for (Iterator<WellaNorMessage> i = replacement.iterator(); i.hasNext();)
                        {
                            WellaNorMessage item = i.next();
                            if (item.user == null)
                            {
                                i.remove();
                            }
                        }
                    }

                    // Leave out the active recording and add queued or failed uploads of this conversation.
                    final WellaNorMessage operatingMessage = getActiveRecording();
                    final List<WellaNorMessage> queuedMessages = getQueuedUploads();

                    if (operatingMessage != null)
                    {
                        queuedMessages.remove(operatingMessage);
                        replacement.remove(operatingMessage);
                    }

                    // If there are locally stored messages, add them to the dataset
                    for (WellaNorMessage m : queuedMessages)
                    {
                        if (!replacement.contains(m))
                        {
                            replacement.add(m);
                        }
                    }

                    sortMessages(replacement);

                    mAdapter.appendMessages(replacement);

                    MessageDataCache.getInstance().cacheMessageData(replacement, new MessageDataCache.TransactionCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            super.onSuccess();
                            onMessageCacheUpdated();
                        }

                        @Override
                        public void onError(Throwable error)
                        {
                            super.onError(error);
                            ExceptionUtility.log(error);

                            onMessageCacheUpdated();
                        }
                    });

                    // Paging starts from this page: the oldest server id as anchor and the
                    // full-page result as the continue flag.
                    ChannelScrollListener scrollListener = new ChannelScrollListener();
                    scrollListener.setFirstMessageID(oldestMessageId);
                    scrollListener.setIsMoreAvailable(hasMessages);

                    mMessagesRecycler.clearOnScrollListeners();
                    mMessagesRecycler.addOnScrollListener(scrollListener);
                }
                else
                {
                    showProgress(false);
                    WellaNorAPIUtility.presentApiRequestErrorToast(getContext(), exception);
                }
            }
        });
    }

    /**
     * Returns the recorder's active message only while a recording runs for this very
     * conversation, compared with equals; otherwise null, so recordings elsewhere never change
     * this list.
     */
    private WellaNorMessage getActiveRecording()
    {
        return (mRecorder.isRecording()
                && mConversation.equals(mRecorder.getActiveRecordingConversation()))
                ? mRecorder.getActiveRecording() : null;
    }

    /**
     * Collects this conversation's messages from the pending-upload queue and then the
     * failed-upload queue into a new list the callers may change. A message in both queues appears
     * twice here.
     */
    private List<WellaNorMessage> getQueuedUploads()
    {
        WellaNorClient wellaNor = WellaNorClient.getInstance();
        List<WellaNorMessage> result = new ArrayList<>();

        for (WellaNorMessage m : wellaNor.getMessageRecorder().getPendingUploadMessagesQueue())
        {
            if (ConversationUtility.belongsToConversation(m, mConversation))
            {
                result.add(m);
            }
        }

        for (WellaNorMessage m : wellaNor.getMessageRecorder().getFailedUploadMessagesQueue())
        {
            if (ConversationUtility.belongsToConversation(m, mConversation))
            {
                result.add(m);
            }
        }

        return result;
    }

    private void sortMessages(List<WellaNorMessage> messages)
    {
        // Compares rhs before lhs, so messages run newest first: times 100 and 200 put 200 at
        // position 0. Collections.sort is stable, so equal times keep their merged order.
        Collections.sort(messages, (lhs, rhs) -> Long.compare(DateUtility.WellaNorStringToTimestamp(rhs.createdAt),
                DateUtility.WellaNorStringToTimestamp(lhs.createdAt)));
    }

    /**
     * Runs once the first page has gone to the cache, whether the write succeeded or not, and ends
     * the load: spinner off, optional auto playback, empty view and mark-heard button.
     */
    private void onMessageCacheUpdated()
    {
        showProgress(false);

        // With auto playback on, the adapter's unheard voice messages are sent for playback; an
        // empty list starts nothing.
        if (PreferenceUtility.isAutoPlaybackEnabled())
        {
            List<WellaNorMessage> messages = mAdapter.getUnheardVoiceMessages(null);

            if (messages.size() > 0)
            {
                MessageManager.getInstance().requestMessagePlayback(messages);
            }
        }

        // Show the empty view if adapter is empty
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        updateMarkHeardButton();
    }

    /**
     * The button slides away at once, before the cache write. Only a successful write rebinds the
     * rows; a failure is left to the callback's base class.
     */
    private void markAllMessagesAsRead()
    {
        dismissMarkHeardButton();

        MessageDataCache.getInstance().markMessagesRead(mConversation, new MessageDataCache.TransactionCallback()
        {
            @Override
            public void onSuccess()
            {
                super.onSuccess();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called after loads, on every scroll and on cache updates, so it may run before a layout
     * manager exists or before any row is laid out; both cases leave the button as it is.
     */
    private void updateMarkHeardButton()
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mMessagesRecycler.getLayoutManager();

        if (layoutManager == null)
        {
            return;
        }

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        // Do nothing on error
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION)
        {
            return;
        }

        // Both flags below hold only when the last adapter position, the oldest loaded message at
        // the top of the reversed list, is on screen, and then the button is dismissed.
        boolean firstVisible = layoutManager.findFirstVisibleItemPosition() == 0;
        boolean lastVisible = layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1;
        boolean isAtStart = firstVisible && lastVisible;
        boolean isAtEnd = layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1;
        boolean isOriginalPositionIsVisible = isAtStart || isAtEnd;

        if (isOriginalPositionIsVisible)
        {
            dismissMarkHeardButton();
        }
        else
        {
            // Away from that position the button shows only when the cache reported unread
            // messages.
            if (mEnableMarkHeadButton)
            {
                showMarkHeardButton();
            }
            else
            {
                dismissMarkHeardButton();
            }
        }
    }

    /**
     * Slides the button up by animating its top margin from its current value to minus its height,
     * above the container's top edge, then marks it INVISIBLE; an INVISIBLE button is left alone.
     */
    private void dismissMarkHeardButton()
    {
        if (mMarkHeardButton.getVisibility() == View.INVISIBLE) return;

        float topMarginStart =
                ((RelativeLayout.LayoutParams) mMarkHeardButton.getLayoutParams()).topMargin;
        float topMarginEnd = -getResources().getDimension(R.dimen.mark_heard_button_height);

        // ofInt works in whole pixels, so the casts drop any fraction of the margins.
        ValueAnimator animator = ValueAnimator.ofInt((int) topMarginStart, (int) topMarginEnd);
        animator.addUpdateListener(valueAnimator ->
        {
            RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) mMarkHeardButton.getLayoutParams();
            marginParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
            // setLayoutParams is called on each frame so the changed margin triggers a new layout.
            mMarkHeardButton.setLayoutParams(marginParams);
        });

        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                mMarkHeardButton.setVisibility(View.INVISIBLE);
            }
        });

        animator.setDuration(200);
        // The interpolator first pulls back, then passes the target and settles, all within 200
        // ms.
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.start();
    }

    /**
     * The button is made VISIBLE before animating so the slide down to the configured offset is
     * seen; an already VISIBLE button is not animated again.
     */
    private void showMarkHeardButton()
    {
        if (mMarkHeardButton.getVisibility() == View.VISIBLE) return;

        mMarkHeardButton.setVisibility(View.VISIBLE);

        float topMarginStart =
                ((RelativeLayout.LayoutParams) mMarkHeardButton.getLayoutParams()).topMargin;
        float topMarginEnd = getResources().getDimension(R.dimen.mark_heard_button_offset);

        ValueAnimator animator = ValueAnimator.ofInt((int) topMarginStart, (int) topMarginEnd);
        animator.addUpdateListener(valueAnimator ->
        {
            RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) mMarkHeardButton.getLayoutParams();
            marginParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
            mMarkHeardButton.setLayoutParams(marginParams);
        });

        animator.setDuration(200);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.start();
    }

    /**
     * Recording starts only with a network connection; otherwise an internet error toast is shown
     * and the recorder is not touched.
     */
    private void startRecording()
    {
        if (mNetworkManager.isNetworkConnected())
        {
            mRecorder.startRecordingWithPrompt();
        }
        else
        {
            showToast(R.string.error_message_internet);
        }
    }

    /**
     * When the recorder returns a message, its row is updated in the adapter. The bar is always
     * reset to not recording, with a second flag that is true when no message came back.
     */
    private void stopRecording()
    {
        WellaNorMessage voiceMessage = mRecorder.stopRecording();
        if (voiceMessage != null)
        {
            mAdapter.updateMessage(voiceMessage);
        }

        mMessageBarFragment.setRecording(false, voiceMessage == null);
    }

    /* BEGIN INTERFACE MessagesAdapter.OnItemClickListener */

    @Override
    public void onItemClick(View view, int position)
    {
        // For location or attachment messages...
        WellaNorMessage message = mAdapter.getMessageByPosition(position);

        // Only location and attachment messages react to a row click; other kinds are ignored.
        if (MessageUtility.isLocationMessage(message))
        {
            onLocationMessageClick(message);
        }
        else if (MessageUtility.isAttachmentMessage(message))
        {
            onAttachmentMessageClick(message);
        }
    }

    /**
     * Opens a maps directions URL with the message's coordinates as destination through an
     * ACTION_VIEW intent; latitude 52.5 and longitude 13.4 give daddr=52.5,13.4.
     */
    private void onLocationMessageClick(WellaNorMessage message)
    {
        WellaNorMessage.Location locationData = message.data.getLocation();

        Uri mapUrl = Uri.parse("http://maps.google.com/maps?daddr=" +
                locationData.latitude + "," +
                locationData.longitude);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUrl);
        startActivity(mapIntent);
    }

    /**
     * Without write-storage permission the permission is requested and nothing is downloaded.
     */
    private void onAttachmentMessageClick(WellaNorMessage message)
    {
        // For attachment messages, initiate file download
        if (PermissionUtility.isWriteExternalStoragePermissionGranted(getContext()))
        {
            // getSystemService may return null, in which case the click does nothing.
            DownloadManager downloadManager = (DownloadManager)
                    getContext().getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager != null)
            {
                WellaNorMessage.Attachment attachmentData = message.data.getAttachment();
                // The stored name is reduced to a bare file name; a null or unusable name cancels
                // the download before any request is built.
                String fileName = getDownloadFileName(attachmentData.filename);
                if (fileName == null)
                {
                    return;
                }

                // The URL comes from the attachment id. The title shows the original filename,
                // while the file is saved under the reduced name in the public Downloads
                // directory, with a notification during and after the download.
                String url = WellaNorAttachment.GenerateAttachmentDownloadUrl(attachmentData.id);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(attachmentData.filename);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                downloadManager.enqueue(request);
                showToast(R.string.attachment_download_toast_format, attachmentData.filename);
            }
        }
        else
        {
            PermissionUtility.requestWriteExternalStoragePermission(this);
        }
    }

    /**
     * Keeps only the last path component: docs/report.pdf gives report.pdf, while null, an empty
     * name, . and .. give null so the caller skips the download.
     */
    private static String getDownloadFileName(String filename)
    {
        if (filename == null)
        {
            return null;
        }

        String name = new File(filename).getName();
        return (name.isEmpty() || ".".equals(name) || "..".equals(name)) ? null : name;
    }

    @Override
    public void onItemPlayPressed(View view, int position, WellaNorMessage message)
    {
        // The pressed message goes to the adapter, and the list it returns is what MessageManager
        // plays.
        List<WellaNorMessage> messages = mAdapter.getUnheardVoiceMessages(message);
        MessageManager.getInstance().requestMessagePlayback(messages);
    }

    @Override
    public void onItemPausePressed(View view, int position, WellaNorMessage message)
    {
        // Pause and resume act on the shared PlayerManager, not on the pressed row.
        PlayerManager.getInstance().pause();
    }

    @Override
    public void onItemResumePressed(View view, int position, WellaNorMessage message)
    {
        PlayerManager.getInstance().resume();
    }

    /* END INTERFACE MessagesAdapter.OnItemClickListener */
    /* BEGIN INTERFACE MessageBarFragment.Listener */

    @Override
    public void onMessageSent(WellaNorMessage message)
    {
        // Hide the emptyView when the user sends the first message on an empty channel.
        mEmptyView.setVisibility(View.GONE);

        // Scroll down to show the sent message.
        mMessagesRecycler.scrollToPosition(0);
    }

    @Override
    public void onRecordButtonClicked()
    {
        // Tap mode: each click toggles recording once the record-audio permission is held; without
        // it the permission is requested and the recording state stays as it is.
        if (PermissionUtility.isRecordAudioPermissionGranted(getContext()))
        {
            if (mRecorder.isRecording())
            {
                stopRecording();
            }
            else
            {
                startRecording();
            }
        }
        else
        {
            PermissionUtility.requestRecordAudioPermission(this);
        }
    }

    @Override
    public void onRecordButtonPressed()
    {
        // Hold mode: pressing starts a recording only when none is running, so a press during a
        // recording does not restart it.
        if (PermissionUtility.isRecordAudioPermissionGranted(getContext()))
        {
            if (!mRecorder.isRecording())
            {
                startRecording();
            }
        }
        else
        {
            PermissionUtility.requestRecordAudioPermission(this);
        }
    }

    @Override
    public void onRecordButtonReleased()
    {
        // Releasing always goes through stopRecording, which resets the bar even when nothing was
        // recording.
        stopRecording();
    }

    /* END INTERFACE MessageBarFragment.Listener */
    /* BEGIN REALTIME EVENT CALLBACKS */

    @Subscribe
    public void onEvent(LocalMessageEvent event)
    {
        // Events for other conversations are ignored, compared with Conversation.equals.
        if (!mConversation.equals(event.conversation))
        {
            return;
        }

        switch (event.event)
        {
            case LocalMessageEvent.EVENT_POSTED:
                onMessageReceived(event.message);
                break;

            case LocalMessageEvent.EVENT_UPDATED:
                onMessageUpdated(event.message);
                break;

            case LocalMessageEvent.EVENT_REMOVED:
                onMessageRemoved(event.messageId);
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(LocalPlayerEvent event)
    {
        // mAdapter is null until onActivityCreated; such an event is dropped.
        if (mAdapter == null) return;

        // Only the STARTED and FAILED playback states are handled; all others are ignored.
        int state = event.state;
        if (state == LocalPlayerEvent.STARTED)
        {
            onMessagePlaybackStarted(event.message);
        }
        else if (state == LocalPlayerEvent.FAILED)
        {
            onMessagePlaybackFailed(event.error);
        }
    }

    @Subscribe
    public void onEvent(LocalRecorderEvent event)
    {
        // Recorder events are not filtered by conversation, so any recording start hides this
        // empty view.
        switch (event.event)
        {
            case LocalRecorderEvent.STARTED:
                onRecordingStarted();
                break;

            case LocalRecorderEvent.STOPPED:
                onRecordingFinished();
                break;

            case LocalRecorderEvent.FAILED:
                onRecordingFailed(event.error);
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(LocalCacheEvent event)
    {
        switch (event.event)
        {
            case LocalCacheEvent.EVENT_UPDATE:
                // Recounts this conversation's foreground unread messages on every cache update;
                // any count above zero enables the button.
                mEnableMarkHeadButton = MessageDataCache.getInstance().getForegroundUnreadMessageCount(mConversation) > 0;
                updateMarkHeardButton();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(ClientConnectionEvent event)
    {
        // Keeps the offline banner in step while the fragment is started; onResume sets it from
        // the client state after a pause.
        boolean isConnected = WellaNorConnectionState.CONNECTED == event.state;
        mConnectionStatusView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    /* Adds the missed messages of this conversation that were not sent by us. */
    @Subscribe
    public void onEvent(ClientMissedMessagesEvent event)
    {
        // Missed messages are picked by this conversation's id; the ones from others go to the
        // adapter in one addMessages call, and nothing is added when all were our own.
        List<WellaNorMessage> missedMessages = event.getMessagesForConversation(mConversation.getId());
        List<WellaNorMessage> receivedMessages = new ArrayList<>();

        for (WellaNorMessage message : missedMessages)
        {
            // Skip our own messages
            if (!MessageUtility.isOwnMessage(message))
            {
                receivedMessages.add(message);
            }
        }

        if (!receivedMessages.isEmpty())
        {
            mAdapter.addMessages(receivedMessages);
        }
    }

    /**
     * For a posted message in this conversation, plays a sound for non-voice messages from others,
     * hides the empty view, adds the message and scrolls to the newest position.
     */
    private void onMessageReceived(WellaNorMessage message)
    {
        // Play the received message sound if the message is neither a voice message nor our own
        if (!(MessageUtility.isVoiceMessage(message) || MessageUtility.isOwnMessage(message)))
        {
            mSoundManager.playNonPttSound(null);
        }

        // Hide the emptyView if a member sends a message to an empty channel.
        mEmptyView.setVisibility(View.GONE);

        mAdapter.addMessage(message);

        // Scroll down to show the received message.
        mMessagesRecycler.scrollToPosition(0);
    }

    private void onMessageUpdated(WellaNorMessage message)
    {
        // The same adapter update is used for the voice message that stopRecording returns.
        mAdapter.updateMessage(message);
    }

    private void onMessageRemoved(String messageId)
    {
        // The removal event carries only the id, and messages compare by id.
        WellaNorMessage message = new WellaNorMessage();
        message.id = messageId;
        mAdapter.removeMessage(message);
    }

    private void onRecordingStarted()
    {
        mEmptyView.setVisibility(View.GONE);
    }

    private void onRecordingFinished()
    {
    }

    private void onRecordingFailed(WellaNorException exception)
    {
        // The exception's localized message is both the logged text and the notice shown to the
        // user.
        String errorMessage = exception.getLocalizedMessage();

        ExceptionUtility.logAndNotify(exception, getContext(), errorMessage);
    }

    /**
     * Scrolls smoothly to the row the adapter reports for the message that began playing.
     */
    private void onMessagePlaybackStarted(WellaNorMessage message)
    {
        int position = mAdapter.findMessageIndex(message);
        mMessagesRecycler.smoothScrollToPosition(position);
    }

    private void onMessagePlaybackFailed(WellaNorException exception)
    {
        // The exact text An unknown error occurred. is neither logged nor shown; any other
        // localized message, including null, is. The comparison is exact and case-sensitive.
        if (!"An unknown error occurred.".equals(exception.getLocalizedMessage()))
        {
            ExceptionUtility.logAndNotify(exception, getContext(), exception.getLocalizedMessage());
        }
    }

    /**
     * Spinner and list exclude each other: showing one hides the other.
     */
    private void showProgress(boolean show)
    {
        mMessagesRecycler.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner rather than static, so subclasses read mConversation and mAdapter from the fragment at
     * request time. Each scroll event checks the paging threshold and refreshes the mark-heard
     * button.
     */
    private abstract class EndlessScrollingListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (layoutManager != null)
            {
                // In the reversed layout the last visible position is the oldest message on
                // screen, at the top, so the threshold is reached while scrolling up toward older
                // messages.
                int scrollPos = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();

                // With 40 items, positions 33 and above trigger: 33 + 8 = 41 > 40.
                boolean isAtEnd = scrollPos + MESSAGE_LOAD_THRESHOLD > itemCount;

                if (isAtEnd)
                {
                    // Fires on every qualifying scroll event, so subclasses must ignore repeats
                    // while a request is running.
                    onScrollThresholdMet();
                }
            }

            // MessagesFragment-specific handling of scroll event
            updateMarkHeardButton();
        }

        abstract void onScrollThresholdMet();
    }

    /**
     * Pages a direct conversation backwards with server cursors. Each refresh makes a new
     * instance, so cursor and loading state never carry over from an earlier load.
     */
    class ConversationScrollListener extends EndlessScrollingListener
    {
        private String mCursor = null;
        /**
         * Starts true, but refreshConversationMessages overwrites it with the first response's
         * next-page flag.
         */
        private boolean mIsMoreAvailable = true;
        /**
         * Blocks overlapping requests while scroll events keep arriving; cleared when the response
         * returns.
         */
        private boolean mIsLoading = false;

        public void setCursor(String cursor)
        {
            mCursor = cursor;
        }

        public void setIsMoreAvailable(boolean available)
        {
            mIsMoreAvailable = available;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            updateMarkHeardButton();
        }

        @Override
        void onScrollThresholdMet()
        {
            if (!mIsLoading && mIsMoreAvailable)
            {
                retrieveNextPage();
            }
        }

        private void retrieveNextPage()
        {
            mIsLoading = true;

            // mConversation is read when the request starts, not when the listener was made.
            UserConversation target = (UserConversation) mConversation;

            target.getTarget().getMessages(MESSAGE_PAGE_SIZE, mCursor, (response, exception) ->
            {
                // Cleared before the error check, so after a failure the next scroll event retries
                // with the same cursor.
                mIsLoading = false;

                if (exception != null) return;

                List<String> cursors = response.cursors;
                List<WellaNorMessage> next = response.messages;

                // Drop messages that have no user.
                {
                    for (Iterator<WellaNorMessage> i = next.iterator(); i.hasNext(); )
                    {
                        WellaNorMessage item = i.next();
                        if (item.user == null)
                        {
                            i.remove();
                        }
                    }
                }

                // Older pages are cached too, but the outcome of the write does not affect paging.
                MessageDataCache.getInstance().cacheMessageData(next, new MessageDataCache.TransactionCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        super.onSuccess();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        super.onError(error);
                    }
                });

                // Emptiness is tested after userless messages are dropped, so a page whose
                // messages all lack a user also ends paging. Otherwise the cursor moves to the
                // last one returned and the older messages go to the adapter.
                if (!next.isEmpty())
                {
                    mCursor = cursors.get(cursors.size() - 1);
                    mIsMoreAvailable = response.isNextPageAvailable;

                    mAdapter.addEarlierMessages(next);
                }
                else
                {
                    mIsMoreAvailable = false;
                }
            });
        }
    }

    /**
     * Pages a channel backwards by message id: each request asks for the page before
     * mFirstMessageID, the oldest id known so far.
     */
    class ChannelScrollListener extends EndlessScrollingListener
    {
        private String mFirstMessageID = null;

        private boolean mIsMoreAvailable = true;
        private boolean mIsLoading = false;

        public void setFirstMessageID(String messageId)
        {
            mFirstMessageID = messageId;
        }

        public void setIsMoreAvailable(boolean available)
        {
            mIsMoreAvailable = available;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            updateMarkHeardButton();
        }

        @Override
        void onScrollThresholdMet()
        {
            if (!mIsLoading && mIsMoreAvailable)
            {
                retrieveNextPage();
            }
        }

        private void retrieveNextPage()
        {
            mIsLoading = true;

            GroupConversation target = (GroupConversation) mConversation;

            target.getTarget().getMessages(mFirstMessageID, MESSAGE_PAGE_SIZE, (response, exception) ->
            {
                // Cleared before the error check; a failure leaves the anchor unchanged for the
                // next attempt.
                mIsLoading = false;

                if (exception != null) return;

                List<WellaNorMessage> next = response.getResult();
                // Same full-page rule as the first load, counted on the server page: 25 messages
                // means another request is worth making.
                boolean isPageFull = next.size() == MESSAGE_PAGE_SIZE;

                // Drop messages that have no user.
                {
                    for (Iterator<WellaNorMessage> i = next.iterator(); i.hasNext();)
                    {
                        WellaNorMessage item = i.next();
                        if (item.user == null)
                        {
                            i.remove();
                        }
                    }
                }

                MessageDataCache.getInstance().cacheMessageData(next, new MessageDataCache.TransactionCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        super.onSuccess();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        super.onError(error);
                    }
                });

                if (next.size() > 0)
                {
                    // The anchor moves to the last kept message, and paging goes on only if the
                    // server page was full: 25 returned continues, 24 stops.
                    mFirstMessageID = next.get(next.size() - 1).id;
                    mIsMoreAvailable = isPageFull;

                    mAdapter.addEarlierMessages(next);
                }
                else
                {
                    mIsMoreAvailable = false;
                }
            });
        }
    }

    /**
     * Host activity callbacks for the settings and SOS menu actions; onAttach rejects a host that
     * lacks them.
     */
    public interface Listener
    {
        void onChannelOptionsRequested();

        void onBroadcastSosRequested();
    }

    /* END REALTIME EVENT CALLBACKS */
}
