/*
 * Hosts the messages screen for a single conversation, either a group channel or a one-to-one user
 * chat, rebuilt from intent extras or saved state under the EXTRA_CHANNEL and EXTRA_USER keys.
 * onCreate resolves the conversation, picks the theme, then places a MessagesFragment in the
 * container. onNewIntent swaps the conversation in place and forwards it to that fragment, which
 * it finds by its tag. The fragments call back through the listener methods to open channel
 * options or user selection on the back stack, to invite users, or to jump to the emergency
 * channel. Enter and exit conversation events are posted in pairs around the started state.
 */
package io.wellanor.modulo.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import dagger.android.AndroidInjection;

import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.base.BaseActivity;
import io.wellanor.modulo.activity.profile.ProfileActivity;
import io.wellanor.modulo.event.ClientChannelEvent;
import io.wellanor.modulo.event.LocalConversationEvent;
import io.wellanor.modulo.fragment.channel.ChannelOptionsFragment;
import io.wellanor.modulo.fragment.channel.MessagesFragment;
import io.wellanor.modulo.fragment.channel.SelectUsersFragment;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.utility.ChannelUtility;
import io.wellanor.modulo.utility.PermissionUtility;
import io.wellanor.modulo.utility.SessionUtility;
import io.wellanor.modulo.view.widget.UnreadIndicator;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorUser;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

public class ConversationActivity extends BaseActivity
        implements MessagesFragment.Listener,
        ChannelOptionsFragment.Listener, SelectUsersFragment.Listener {

    /**
     * Injected apart from the recorder that BaseActivity receives; used here only to start
     * emergency recording when an SOS is broadcast.
     */
    @Inject public RecorderManager mRecorderManager;

    /**
     * These keys serve both launching intents and saved state: a channel yields a
     * GroupConversation and a user yields a UserConversation.
     */
    public static final String EXTRA_CHANNEL = "ConversationActivity.extra.channel";
    public static final String EXTRA_USER = "ConversationActivity.extra.user";

    /**
     * Tag used to find the messages fragment again in onNewIntent and onChannelUpdated.
     */
    private static final String FRAGMENT_TAG_MESSAGES
            = "ConversationActivity.Fragment.Messages";
    static {
        // Runs once when the class loads and lets AppCompat inflate vector drawables from
        // resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Conversation mConversation;

    /**
     * Set when a pop is requested after state has been saved, because popBackStack would throw
     * IllegalStateException at that point; onResumeFragments performs the pop once fragments are
     * resumed.
     */
    private boolean mPendingPopBackStack;

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared before popping, so the deferred pop happens only once.
        if (mPendingPopBackStack) {
            mPendingPopBackStack = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first, so the injected fields are set before any of the lifecycle code
        // below runs.
        AndroidInjection.inject(this);
        // The conversation must be known before initializeTheme, and setTheme only takes effect
        // when it is called before super.onCreate and setContentView inflate the views.
        initializeConversation(savedInstanceState);
        initializeTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // When the app is not initialized, it is restarted and this activity closes before any
        // view or fragment setup that would need the session.
        if (!SessionUtility.isApplicationInitialized(this)) {
            SessionUtility.restartApplication(this);
            finish();
            return;
        }

        initializeConversation(savedInstanceState);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            initTitleView();
        }

        final UnreadIndicator unreadView = findViewById(R.id.view_unread_indicator);
        unreadView.setConversation(mConversation);
        unreadView.refresh();

        // The messages fragment is added only on a fresh start; after recreation the fragment
        // manager has already restored it, and replacing it would discard its state. If the
        // conversation is neither kind, no fragment is added.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            if (mConversation instanceof GroupConversation) {
                final WellaNorChannel channel =
                        ((GroupConversation) mConversation).getTarget();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, MessagesFragment.newInstance(channel),
                                FRAGMENT_TAG_MESSAGES)
                        .commit();
            } else if (mConversation instanceof UserConversation) {
                final WellaNorUser user =
                        ((UserConversation) mConversation).getTarget();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, MessagesFragment.newInstance(user),
                                FRAGMENT_TAG_MESSAGES)
                        .commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the exit event in onStop, so listeners see this conversation as entered only
        // while the activity is started.
        LocalConversationEvent.postEnterConversationEvent(mConversation);
    }

    @Override
    protected void onStop() {
        LocalConversationEvent.postExitConversationEvent(mConversation);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mConversation instanceof GroupConversation) {
            // The target is saved under the same key as the launching extra, so
            // getConversation(Bundle) rebuilds the same kind of conversation after recreation.
            outState.putParcelable(EXTRA_CHANNEL, mConversation.getTarget());
        } else if (mConversation instanceof UserConversation) {
            outState.putParcelable(EXTRA_USER, mConversation.getTarget());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Update the state and title of the Activity and pass the new conversation to the
        // messages fragment.
        final boolean started =
                getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        // Exit and enter are posted only while started, which keeps the pairing with onStart and
        // onStop. If the activity is stopped, onStop has already posted the exit, and onStart will
        // post the enter for the new conversation.
        if (started) {
            LocalConversationEvent.postExitConversationEvent(mConversation);
        }
        // The new intent replaces the conversation outright; getIntent still returns the earlier
        // intent.
        mConversation = getConversation(intent);
        if (started) {
            LocalConversationEvent.postEnterConversationEvent(mConversation);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mConversation.getName());
            initTitleView();
        }
        final UnreadIndicator unreadView = findViewById(R.id.view_unread_indicator);
        unreadView.setConversation(mConversation);
        unreadView.refresh();

        Fragment messagesFragment =
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MESSAGES);
        // An existing fragment is reused and pointed at the new target rather than replaced.
        if (messagesFragment != null) {
            if (mConversation instanceof GroupConversation) {
                WellaNorChannel channel = ((GroupConversation) mConversation).getTarget();
                ((MessagesFragment) messagesFragment).updateChannel(channel);
            } else if (mConversation instanceof UserConversation) {
                WellaNorUser user = ((UserConversation) mConversation).getTarget();
                ((MessagesFragment) messagesFragment).updateUser(user);
            }
        }
    }

    /**
     * Saved state takes precedence over the intent; if neither is present, the field keeps its
     * current value.
     */
    private void initializeConversation(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mConversation = getConversation(savedInstanceState);
        } else if (getIntent() != null) {
            mConversation = getConversation(getIntent());
        }
    }

    private void initializeTheme() {
        // Only a group conversation whose channel ChannelUtility reports as an emergency channel
        // gets the emergency style; every other conversation keeps the default theme.
        if (mConversation instanceof GroupConversation) {
            if (ChannelUtility
                    .isEmergencyChannel(((GroupConversation) mConversation).getTarget())) {
                setTheme(R.style.WellaNor_Emergency);
            }
        }
    }

    private void initTitleView() {
        ImageView chevron = findViewById(R.id.iv_chevron);
        TextView titleView = findViewById(R.id.label_toolbar_title);
        titleView.setText(mConversation.getName());

        // Only a user conversation shows the chevron, and both the title and the chevron open that
        // user's profile. A group conversation hides the chevron and clears the title's click
        // listener.
        if (mConversation instanceof UserConversation) {
            final WellaNorUser user = ((UserConversation) mConversation).getTarget();
            chevron.setVisibility(View.VISIBLE);
            titleView.setOnClickListener(v -> {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_USER, user);
                startActivity(intent);
            });
            chevron.setOnClickListener(v -> {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_USER, user);
                startActivity(intent);
            });
        } else {
            titleView.setOnClickListener(null);
            chevron.setVisibility(View.GONE);
        }
    }

    /**
     * Selection changes need no action here; only the confirmed selection is acted on.
     */
    @Override
    public void onSelectedUsersChanged(List<WellaNorUser> selectedUsers,
            List<WellaNorUser> excludedUsers) {

    }

    @Override
    public void onChannelUpdated(WellaNorChannel channel) {
        // The conversation is rebuilt around the updated channel, so later casts and event matches
        // use the new object.
        mConversation = new GroupConversation(channel);
        // The window and action bar titles fall back to the app name when the channel has no name,
        // while the toolbar label below takes the raw name.
        String name = !TextUtils.isEmpty(mConversation.getName())
                ? mConversation.getName()
                : getString(R.string.app_name);
        setTitle(name);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
        }
        final View root = findViewById(R.id.toolbar);
        final TextView title = root.findViewById(R.id.label_toolbar_title);
        title.setText(mConversation.getName());

        MessagesFragment messagesFragment = (MessagesFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_MESSAGES);
        if (messagesFragment != null) {
            messagesFragment.updateChannel(((GroupConversation) mConversation).getTarget());
        }
    }

    @Override
    public void onAddParticipantsSelected() {
        // The selection screen replaces the messages fragment and is pushed on the back stack, so
        // Back, or the pop in onSelectedUsersConfirmed, returns to the messages.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.container, new SelectUsersFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onChannelOptionsRequested() {
        // Requires a group conversation; with a user conversation this cast throws
        // ClassCastException.
        WellaNorChannel channel = ((GroupConversation) mConversation).getTarget();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.container, ChannelOptionsFragment.newInstance(channel))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBroadcastSosRequested() {
        // Nothing happens unless the emergency conversation is a GroupConversation, and a null
        // result also falls into that case.
        Conversation emergencyConversation =
                ConversationManager.getInstance().getEmergencyConversation();
        if (emergencyConversation instanceof GroupConversation) {
            // Recording starts only if audio permission is already granted, but the channel is
            // opened either way.
            if (PermissionUtility.isRecordAudioPermissionGranted(this)) {
                mRecorderManager.startEmergencyRecordingWithPrompt();
            }
            WellaNorChannel channel = ((GroupConversation) emergencyConversation).getTarget();
            // Opens a new ConversationActivity for the emergency channel and finishes this one, so
            // the emergency screen takes the current screen's place.
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra(ConversationActivity.EXTRA_CHANNEL, channel);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSelectedUsersConfirmed(List<WellaNorUser> selectedUsers) {
        // Like onChannelOptionsRequested, this requires a group conversation.
        WellaNorChannel channel = ((GroupConversation) mConversation).getTarget();
        showProgressDialog("Inviting users...");
        // The callback arrives asynchronously. On success the selection screen is popped, or the
        // pop is deferred through mPendingPopBackStack if state is already saved. Any error shows
        // the connection message instead.
        channel.inviteUsers(selectedUsers, (invitedUsers, e) -> {
            dismissProgressDialog();
            if (e == null) {
                showToast("Invitations Sent");
                if (getSupportFragmentManager().isStateSaved()) {
                    mPendingPopBackStack = true;
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                showToast(R.string.error_message_connection);
            }
        });
    }

    @Subscribe
    public void onEvent(ClientChannelEvent event) {
        // Only update events for the channel shown here are applied, and the match relies on the
        // channel's equals.
        if (ClientChannelEvent.EVENT_UPDATED == event.event) {
            if (mConversation instanceof GroupConversation
                    && mConversation.getTarget().equals(event.channel)) {
                onChannelUpdated(event.channel);
            }
        }
    }

    /**
     * A channel extra wins over a user extra when both are present; with neither, the result is
     * null.
     */
    private static Conversation getConversation(Intent intent) {
        Conversation conversation = null;
        if (intent.hasExtra(EXTRA_CHANNEL)) {
            WellaNorChannel channel;
            channel = (WellaNorChannel) intent.getParcelableExtra(EXTRA_CHANNEL);
            conversation = new GroupConversation(channel);
        } else if (intent.hasExtra(EXTRA_USER)) {
            WellaNorUser user = (WellaNorUser) intent.getParcelableExtra(EXTRA_USER);
            conversation = new UserConversation(user);
        }
        return conversation;
    }

    /**
     * The Bundle counterpart of the intent reader, with the same key precedence and the same null
     * result.
     */
    private static Conversation getConversation(Bundle bundle) {
        Conversation conversation = null;
        if (bundle.containsKey(EXTRA_CHANNEL)) {
            WellaNorChannel channel = bundle.getParcelable(EXTRA_CHANNEL);
            conversation = new GroupConversation(channel);
        } else if (bundle.containsKey(EXTRA_USER)) {
            WellaNorUser user = bundle.getParcelable(EXTRA_USER);
            conversation = new UserConversation(user);
        }
        return conversation;
    }

    /**
     * Launch helpers that put the target under the key getConversation expects, so the
     * conversation kind carries over into the new activity.
     */
    public static void start(Context context, GroupConversation conversation) {
        final Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_CHANNEL, conversation.getTarget());
        context.startActivity(intent);
    }

    public static void start(Context context, UserConversation conversation) {
        final Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_USER, conversation.getTarget());
        context.startActivity(intent);
    }

}
