/*
 * Carries out the actions attached to the app's notifications: launching the app, playing one or
 * several messages, opening, selecting or stepping through conversations, toggling headset push to
 * talk, and dismissing notifications. onReceive injects the settings and notification managers,
 * refuses to act with a toast until the SDK client is initialized, then routes by action string to
 * one handler. Handlers that need a conversation rebuild it from the channel or user extra through
 * getConversation; the others work through the singleton conversation, message, player, app state
 * and text to speech managers. Unknown actions, a null intent or a null action are ignored.
 */
package io.wellanor.modulo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dagger.android.AndroidInjection;

import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.activity.channel.ConversationActivity;
import io.wellanor.modulo.managers.AppNotificationManager;
import io.wellanor.modulo.managers.AppStateManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.TextToSpeechManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;

import java.lang.reflect.Type;
import java.util.List;

import javax.inject.Inject;

/**
 * BroadcastReceiver used to receive notification intents
 */
@SuppressWarnings("WeakerAccess")
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Both fields are set by AndroidInjection.inject at the start of onReceive, so they are null
     * before that call and no handler may run earlier.
     */
    @Inject SettingsManager settings;
    @Inject AppNotificationManager notificationManager;

    // Actions
    public static final String ACTION_REQUEST_LAUNCH =
            "NotificationReceiver.action.launch";
    /**
     * Intents with this action must carry EXTRA_MESSAGE or EXTRA_MESSAGES; with neither, the
     * playback handler does nothing.
     */
    public static final String ACTION_REQUEST_PLAYBACK =
            "NotificationReceiver.action.play";
    public static final String ACTION_VIEW_CONVERSATION =
            "NotificationReceiver.action.view.conversation";

    /**
     * The select, next, previous, list and push to talk actions change state through the
     * conversation manager or settings and answer by speech or toast instead of opening a screen.
     */
    public static final String ACTION_SELECT_CONVERSATION =
            "NotificationReceiver.action.select.conversation";
    public static final String ACTION_NEXT_CONVERSATION =
            "NotificationReceiver.action.next.conversation";
    public static final String ACTION_PREV_CONVERSATION =
            "NotificationReceiver.action.prev.conversation";
    public static final String ACTION_NEXT_CONVERSATION_LIST =
            "NotificationReceiver.action.next.conversation_list";
    public static final String ACTION_TOGGLE_PTT =
            "NotificationReceiver.action.action.ptt";

    /**
     * The passive dismiss needs a channel or user extra; the active dismiss needs an
     * EXTRA_MESSAGE.
     */
    public static final String ACTION_DISMISS_PASSIVE_NOTIFICATION =
            "NotificationReceiver.action.dismiss.passive";
    public static final String ACTION_DISMISS_ACTIVE_NOTIFICATION =
            "NotificationReceiver.action.dismiss.active";

    // Extras
    public static final String EXTRA_CHANNEL =
            "NotificationReceiver.extra.channel";
    /**
     * If both EXTRA_CHANNEL and EXTRA_USER are present, getConversation uses the channel and
     * ignores the user.
     */
    public static final String EXTRA_USER =
            "NotificationReceiver.extra.user";
    public static final String EXTRA_MESSAGE =
            "NotificationReceiver.extra.message";
    /**
     * Unlike EXTRA_MESSAGE, which holds a parcelable message, this extra holds a JSON string of a
     * message list that Gson parses on receipt.
     */
    public static final String EXTRA_MESSAGES =
            "NotificationReceiver.extra.messages";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Inject the dependencies of this receiver.
        AndroidInjection.inject(this, context);

        // Ensure the SDK has been initialized before we interact with it to obtain user, channel,
        // and message information.
        if ( !WellaNorClient.isInitialized() ) {

            // Returning here drops the action rather than queueing it.
            Toast.makeText(context, R.string.error_message_app_uninitialized, Toast.LENGTH_LONG).show();

            return;
        }

        // Handle the intent actions
        if ( intent != null && intent.getAction() != null ) {

            switch ( intent.getAction() ) {
                case ACTION_REQUEST_LAUNCH:
                    handleLaunchRequestAction(context);
                    break;

                case ACTION_REQUEST_PLAYBACK:
                    handlePlaybackRequestAction(intent);
                    break;

                case ACTION_VIEW_CONVERSATION:
                    handleViewConversationAction(context, intent);
                    break;

                case ACTION_SELECT_CONVERSATION:
                    handleSelectConversationAction(intent);
                    break;

                case ACTION_NEXT_CONVERSATION:
                    handleNextConversationAction();
                    break;

                case ACTION_PREV_CONVERSATION:
                    handlePreviousConversationAction();
                    break;

                case ACTION_NEXT_CONVERSATION_LIST:
                    handleNextConversationListAction();
                    break;

                case ACTION_TOGGLE_PTT:
                    handleTogglePushToTalkAction(context);
                    break;

                case ACTION_DISMISS_PASSIVE_NOTIFICATION:
                    handleDismissPassiveNotificationAction(intent);
                    break;

                case ACTION_DISMISS_ACTIVE_NOTIFICATION:
                    handleDismissActiveNotificationAction(intent);
                    break;
            }
        }
    }

    /**
     * Handles the {@link #ACTION_REQUEST_LAUNCH} action.
     * @param context The context used to launch an intent that brings the WellaNor application in
     *                to the foreground.
     */
    private void handleLaunchRequestAction(Context context) {
        // A null app state instance is treated like a backgrounded app, so the launch still
        // happens; when the app is already in the foreground nothing is started.
        AppStateManager appStateManager = AppStateManager.getInstance();
        if ( appStateManager == null || !appStateManager.isAppInForeground() ) {
            Intent appStartupIntent = new Intent(context, InitializationActivity.class);
            appStartupIntent.setAction(Intent.ACTION_MAIN);
            appStartupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required when starting an activity from a receiver's non-activity
            // context; CLEAR_TASK with it removes the existing task so the initialization activity
            // becomes the task's only activity.
            appStartupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(appStartupIntent);
        }
    }

    /**
     * Handles the {@link #ACTION_REQUEST_PLAYBACK} action.
     * @param intent The intent contains the message or messages to be played.
     */
    private void handlePlaybackRequestAction(Intent intent) {

        MessageManager messageManager = MessageManager.getInstance();

        // A single message takes precedence: EXTRA_MESSAGES is read only when EXTRA_MESSAGE is
        // absent, so a present but null EXTRA_MESSAGE ends with no playback at all.
        if ( intent.hasExtra(EXTRA_MESSAGE) ) {

            WellaNorMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
            if ( message != null ) {

                // Get conversation the message belongs to and dismiss any passive notifications
                // associated with the conversation.
                Conversation conversation = ConversationUtility.fromMessage(message);
                // Passive notifications are cleared for the message's conversation before playback
                // is requested.
                notificationManager.dismissPassiveNotifications(conversation);

                // Playback the message.
                messageManager.requestMessagePlayback(message);
            }
        } else if ( intent.hasExtra(EXTRA_MESSAGES) ) {

            // The anonymous TypeToken subclass keeps the List<WellaNorMessage> element type, which
            // List.class would lose to erasure, so Gson builds message objects rather than maps.
            Type messageListType = new TypeToken<List<WellaNorMessage>>() {}.getType();
            List<WellaNorMessage> messages = new Gson().fromJson(intent.getStringExtra
                    (EXTRA_MESSAGES), messageListType);

            // A missing extra string, a JSON null or an empty array all end here with no dismissal
            // and no playback.
            if ( messages != null && !messages.isEmpty() ) {

                // Get conversation the message belongs to and dismiss any passive notifications
                // associated with the conversation.
                Conversation conversation = ConversationUtility.fromMessage(messages.get(0));
                // Only the first message decides the conversation, so messages from other
                // conversations in the list do not clear their notifications.
                notificationManager.dismissPassiveNotifications(conversation);

                // Playback the messages
                messageManager.requestMessagePlayback(messages);
            }
        }
    }

    /**
     * Handles the {@link #ACTION_VIEW_CONVERSATION} action.
     * @param context The context used to launch an intent that brings the conversation being viewed
     *                in to the foreground.
     */
    private void handleViewConversationAction(Context context, Intent intent) {

        Conversation conversation = getConversation(intent);

        // A null conversation matches neither instanceof test, so an intent without channel or
        // user extras opens nothing.
        if ( conversation instanceof GroupConversation ) {
            // The application context only names the target class; startActivity is still called
            // on the receiver's context, which is why NEW_TASK is added.
            Intent startConversationIntent = new Intent(context.getApplicationContext(),
                    ConversationActivity.class);

            // The key is a literal string, not a constant; the channel and user branches differ
            // only in this key.
            startConversationIntent.putExtra("ConversationActivity.extra.channel", conversation
                    .getTarget());
            startConversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startConversationIntent);
        } else if ( conversation instanceof UserConversation ) {
            Intent startConversationIntent = new Intent(context.getApplicationContext(),
                    ConversationActivity.class);

            startConversationIntent.putExtra("ConversationActivity.extra.user", conversation
                    .getTarget());
            startConversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startConversationIntent);
        }
    }

    /**
     * Handles the {@link #ACTION_SELECT_CONVERSATION} action.
     */
    private void handleSelectConversationAction(Intent intent) {
        Conversation conversation = getConversation(intent);
        if ( conversation != null ) {
            ConversationManager conversationManager = ConversationManager.getInstance();
            // The conversation is selected first so that speakCurrentConversation announces the
            // one just chosen.
            conversationManager.setSelectedConversation(conversation);
            conversationManager.speakCurrentConversation();
        }
    }

    /**
     * Handles the {@link #ACTION_NEXT_CONVERSATION} action.
     */
    private void handleNextConversationAction() {
        ConversationManager conversationManager = ConversationManager.getInstance();
        // What happens at either end of the list is up to the conversation manager; the speech
        // follows whatever is selected after the call.
        conversationManager.selectNextConversation();
        conversationManager.speakCurrentConversation();
    }

    /**
     * Handles the {@link #ACTION_PREV_CONVERSATION} action.
     */
    private void handlePreviousConversationAction() {
        ConversationManager conversationManager = ConversationManager.getInstance();
        conversationManager.selectPreviousConversation();
        conversationManager.speakCurrentConversation();
    }

    /**
     * Handles the {@link #ACTION_NEXT_CONVERSATION_LIST} action.
     */
    private void handleNextConversationListAction() {
        ConversationManager conversationManager = ConversationManager.getInstance();
        // Switches lists rather than conversations and announces the list, not a single
        // conversation.
        conversationManager.selectNextList();
        conversationManager.speakCurrentConversationList();
    }

    /**
     * Handles the {@link #ACTION_TOGGLE_PTT} action.
     * @param context The context used to show or speak the new push to talk state.
     */
    private void handleTogglePushToTalkAction(Context context) {
        // The flag is inverted from its stored value, so two toggles in a row restore the original
        // state; the new value is saved before any feedback is given.
        boolean enabled = !settings.isHeadsetControlEnabled();
        settings.setHeadsetControlEnabled(enabled);

        // Show a toast when the app is in the foreground, otherwise speak the new state.
        if ( AppStateManager.getInstance().isAppInForeground() ) {
            // In the foreground a long toast shows the new state; in the background the same
            // string resource is spoken instead.
            if ( enabled ) {
                Toast.makeText(context, R.string.setting_push_to_talk_enabled, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.setting_push_to_talk_disabled, Toast.LENGTH_LONG).show();
            }
        } else {
            if ( enabled ) {
                TextToSpeechManager.getInstance().speak(context.getString(R.string
                        .setting_push_to_talk_enabled));
            } else {
                TextToSpeechManager.getInstance().speak(context.getString(R.string
                        .setting_push_to_talk_disabled));
            }
        }
    }

    /**
     * Handles the {@link #ACTION_DISMISS_ACTIVE_NOTIFICATION} action.
     */
    private void handleDismissActiveNotificationAction(Intent intent) {
        WellaNorMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        // Short-circuit order matters: dismissActiveNotification runs for any non-null message,
        // and only when it returns true is the player checked; playback stops only if that message
        // is the active one.
        if ( message != null && notificationManager.dismissActiveNotification(message) ) {
            if ( PlayerManager.getInstance().isActiveMessage(message) ) {
                PlayerManager.getInstance().stop();
            }
        }
    }

    /**
     * Handles the {@link #ACTION_DISMISS_PASSIVE_NOTIFICATION} action.
     */
    private void handleDismissPassiveNotificationAction(Intent intent) {
        Conversation conversation = getConversation(intent);
        if ( conversation != null ) {
            notificationManager.dismissPassiveNotifications(conversation);
        }
    }

    /**
     * Extracts the conversation from the intent's {@link #EXTRA_CHANNEL} or {@link #EXTRA_USER}
     * extra.
     *
     * @return an instance of GroupConversation, UserConversation, or null if neither the {@link
     * #EXTRA_CHANNEL} or {@link #EXTRA_USER} extra exist.
     */
    private static Conversation getConversation(Intent intent) {
        // Channel wins over user when both extras exist; with neither, null is returned and each
        // caller null-checks or instanceof-tests it.
        Conversation conversation = null;
        if ( intent.hasExtra(EXTRA_CHANNEL) ) {
            WellaNorChannel channel = intent.getParcelableExtra(EXTRA_CHANNEL);
            conversation = new GroupConversation(channel);
        } else if ( intent.hasExtra(EXTRA_USER) ) {
            WellaNorUser user = intent.getParcelableExtra(EXTRA_USER);
            conversation = new UserConversation(user);
        }

        return conversation;
    }
}
