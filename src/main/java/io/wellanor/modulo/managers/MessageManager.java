/*
 * Decides what happens to each incoming message and feeds voice messages to the shared player.
 * Client message events go through handleIncomingMessage, which records the message in the
 * incoming tracker and then takes one of two paths: the active path queues the message for
 * playback, and the passive path plays an alert sound and posts a notification. In both paths the
 * message data is then cached and a local message event is posted. Two priority queues hold
 * pending playback, and the head of either queue stays in it while it plays, leaving only when the
 * player reports STOPPED, FINISHED or FAILED. Each READY event from PlayerManager starts the next
 * head, taking the local queue first.
 */
package io.wellanor.modulo.managers;

import android.content.Context;
import android.media.AudioManager;

import io.wellanor.modulo.event.ClientMessageEvent;
import io.wellanor.modulo.event.LocalConversationEvent;
import io.wellanor.modulo.event.LocalMessageEvent;
import io.wellanor.modulo.event.LocalPlayerEvent;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.notifications.ActiveNotificationConfiguration;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.DeviceUtility;
import io.wellanor.modulo.utility.ExceptionUtility;
import io.wellanor.modulo.utility.MessageUtility;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.utility.comparators.MessagePriorityComparator;
import io.wellanor.modulo.utility.comparators.MessageTimeComparator;
import io.wellanor.modulo.utility.misc.IncomingMessageTracker;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public class MessageManager {
    private static MessageManager sInstance;

    /**
     * Creates the single instance lazily on the first call. The sound and notification managers
     * must be set through the setters before messages arrive, since the passive and notification
     * paths use them without null checks.
     */
    public static MessageManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        sInstance = new MessageManager();

        return sInstance;
    }

    private SoundManager mSoundManager;
    private AppNotificationManager mNotificationManager;
    /**
     * Conversation last entered through a LocalConversationEvent, or null after an exit. It drives
     * the playback rules, passive notifications and read status.
     */
    private Conversation mActiveConversation;
    private IncomingMessageTracker mIncomingMessageTracker = new IncomingMessageTracker();

    // Local messages are played before remote ones
    private PriorityQueue<WellaNorMessage> mLocalMessageQueue = new PriorityQueue<>(
        1, new MessageTimeComparator());
    /**
     * Remote queue, ordered by MessagePriorityComparator and rebuilt whenever a different
     * conversation is entered.
     */
    private PriorityQueue<WellaNorMessage> mRemoteMessageQueue = new PriorityQueue<>(
        1, new MessagePriorityComparator());

    /**
     * Messages updated while they were the player's active message; their tracker update waits
     * until playback ends. Because this is a set, repeated updates to one message are recorded
     * once.
     */
    private Set<WellaNorMessage> mRealtimePendingPlayback = new HashSet<>();

    public void setSoundManager(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    public void setNotificationManager(AppNotificationManager notificationManager) {
        mNotificationManager = notificationManager;
    }

    public boolean isReceiving(WellaNorMessage message) {
        return mIncomingMessageTracker.isReceiving(message);
    }

    public boolean isReceivingBackground(Conversation conversation) {
        return mIncomingMessageTracker.isReceivingBackground(conversation);
    }

    /**
     * Also true for the message currently playing, because a queue head is only removed after its
     * playback ends.
     */
    public boolean isQueued(WellaNorMessage message) {
        return mRemoteMessageQueue.contains(message) ||
            mLocalMessageQueue.contains(message);
    }

    public boolean hasQueuedMessages() {
        return hasQueuedLocalMessages() || hasQueuedRemoteMessages();
    }

    /**
     * PlayerManager passes the message that just finished, so that message does not count as still
     * pending.
     */
    public boolean hasQueuedMessages(WellaNorMessage ignore) {
        return hasQueuedLocalMessages(ignore) || hasQueuedRemoteMessages(ignore);
    }

    public boolean hasQueuedLocalMessages() {
        return !mLocalMessageQueue.isEmpty();
    }

    /**
     * True when the local queue holds anything other than ignore. With one entry, the answer
     * depends on whether that entry equals ignore; with two or more, it is true. Example: [A] with
     * ignore A gives false, and [A, B] gives true.
     */
    public boolean hasQueuedLocalMessages(WellaNorMessage ignore) {
        return !mLocalMessageQueue.isEmpty() && (
            mLocalMessageQueue.size() > 1 || !mLocalMessageQueue.contains(ignore)
        );
    }

    public boolean hasQueuedRemoteMessages() {
        return !mRemoteMessageQueue.isEmpty();
    }

    public boolean hasQueuedRemoteMessages(WellaNorMessage ignore) {
        return !mRemoteMessageQueue.isEmpty() && (
            mRemoteMessageQueue.size() > 1 || !mRemoteMessageQueue.contains(ignore)
        );
    }

    public Set<Conversation> getReceivingConversations() {
        return mIncomingMessageTracker.getReceivingConversations();
    }

    /**
     * Elapsed wall-clock time since receipt. Example: received at 1000 ms and asked at 4500 ms,
     * this returns 3500.
     */
    public long getIncomingMessageDuration(WellaNorMessage message) {
        return System.currentTimeMillis() -
            mIncomingMessageTracker.getReceiptTimestamp(message);
    }

    public WellaNorMessage getNextIncomingMessage(Conversation conversation) {
        return mIncomingMessageTracker.getFirstIncomingMessage(conversation);
    }

    public void clearQueuedLocalMessages() {
        mLocalMessageQueue.clear();
    }

    public void clearQueuedRemoteMessages() {
        mRemoteMessageQueue.clear();
    }

    public void clearQueuedMessages() {
        clearQueuedLocalMessages();
        clearQueuedRemoteMessages();
    }

    /**
     * Replaces the whole local queue with this one message, which drops any earlier local
     * sequence; the remote queue is untouched.
     */
    public void requestMessagePlayback(WellaNorMessage message) {
        mLocalMessageQueue.clear();
        mLocalMessageQueue.add(message);

        PlayerManager playerManager = PlayerManager.getInstance();
        int playerState = playerManager.getPlayerState();

        // While the player is not ready, the current playback is stopped and nothing is started
        // here. The new local head plays once a player event with state READY reaches onEvent.
        if (playerState != PlayerManager.STATE_READY) {
            playerManager.stop();
            return;
        }

        playNextAvailableMessage();
    }

    /**
     * Same replacement for a sequence, except that playback is requested right after the stop,
     * even when the player was not ready. The playing order comes from MessageTimeComparator, not
     * from the list order.
     */
    public void requestMessagePlayback(List<WellaNorMessage> messages) {
        mLocalMessageQueue.clear();
        mLocalMessageQueue.addAll(messages);

        PlayerManager playerManager = PlayerManager.getInstance();

        if (playerManager.getPlayerState() !=
            PlayerManager.STATE_READY) {
            playerManager.stop();
        }

        playNextAvailableMessage();
    }

    /**
     * Voice messages that the conversation rules and device settings allow go to the active path;
     * every other message goes to the passive notification path.
     */
    private void handleIncomingMessage(WellaNorMessage message) {
        mIncomingMessageTracker.onMessageReceived(message);

        boolean playMessage = shouldPlayIncomingMessage(message);

        if (playMessage) {
            handleIncomingActiveMessage(message);
        } else {
            handleIncomingPassiveMessage(message);
        }
    }

    private void handleIncomingActiveMessage(final WellaNorMessage message) {
        PlayerManager playerManager = PlayerManager.getInstance();

        if (playerManager.isPlaying()) {
            enqueueMessage(message);

            final WellaNorMessage currentMessage = playerManager.getCurrentMessage();

            // The comparison is strict, so an equal receipt priority never preempts. The message
            // then waits in the remote queue, and only the active notification is refreshed.
            boolean preemptCurrentMessage = message.getReceiptPriority() >
                currentMessage.getReceiptPriority();

            if (preemptCurrentMessage) {
                // Starts the new head; a queued local message still wins here, because the local
                // queue is checked first.
                playNextAvailableMessage();
            } else {
                updateActiveMessageNotification();
            }
        } else {
            if (playerManager.isPaused()) {
                // Drop the paused local message sequence so that remote
                // messages can be played.

                mLocalMessageQueue.clear();

                // Also drop the paused message from the head of the remote
                // queue, since it would otherwise only leave the queue once
                // its playback ends.

                WellaNorMessage currentMessage = mRemoteMessageQueue.peek();

                // The head is removed only when it is the message the player holds; otherwise the
                // remote queue is left alone.
                if (PlayerManager.getInstance().isActiveMessage(currentMessage)) {
                    mRemoteMessageQueue.remove();
                }
            }

            enqueueMessage(message);

            // When the device is locked and the message is not from the push-to-talk conversation,
            // the conversation name is spoken first, and the message plays from the speech
            // callback. Otherwise the message plays at once.
            if (!ConversationUtility.belongsToConversation(
                message, ConversationManager
                    .getInstance()
                    .getPushToTalkConversation()) && DeviceUtility
                .isDeviceLocked(ContextManager.getContext())) {
                Conversation conversation =
                    ConversationUtility.fromMessage(message);

                TextToSpeechManager.getInstance().speak(
                    conversation.getName(), this::playNextAvailableMessage
                );
            } else {
                playNextAvailableMessage();
            }
        }

        // Caching runs after enqueueing, so isRead finds the message in the remote queue and its
        // third rule does not mark the message read.
        cacheMessageDataAndNotify(message);
    }

    private void handleIncomingPassiveMessage(WellaNorMessage message) {
        boolean postNotification = shouldPostPassiveMessageNotification(message);

        if (postNotification) {
            // Voice messages get the background push-to-talk sound, and every other message gets
            // the non-push-to-talk sound.
            if (MessageUtility.isVoiceMessage(message)) {
                mSoundManager.playBackgroundPttSound(null);
            } else {
                mSoundManager.playNonPttSound(null);
            }

            mNotificationManager.postPassiveMessageNotification(message);
        }

        cacheMessageDataAndNotify(message);
    }

    /**
     * Read status is computed once here, from the current active conversation and queue contents,
     * and stored with the message. A LocalMessageEvent is posted only on success; the error path
     * only logs.
     */
    private void cacheMessageDataAndNotify(final WellaNorMessage message) {
        boolean isRead = isRead(message);

        MessageDataCache.getInstance().cacheMessageData(
            message, isRead, new MessageDataCache.TransactionCallback() {

                @Override
                public void onSuccess() {
                    super.onSuccess();

                    LocalMessageEvent.postMessagePosted(message);
                }

                @Override
                public void onError(Throwable exception) {
                    super.onError(exception);

                    ExceptionUtility.log(
                        exception, "Failed to cache incoming message data."
                    );
                }
            }
        );
    }

    /**
     * Keeps the read flag already stored in the cache instead of recomputing it, so an update
     * cannot undo a read recorded when playback started.
     */
    private void updateCachedMessageDataAndNotify(final WellaNorMessage message) {
        MessageDataCache cache = MessageDataCache.getInstance();
        boolean isRead = cache.isRead(message);

        cache.cacheMessageData(
            message, isRead, new MessageDataCache.TransactionCallback() {

                @Override
                public void onSuccess() {
                    super.onSuccess();

                    LocalMessageEvent.postMessageUpdated(message);
                }

                @Override
                public void onError(Throwable exception) {
                    super.onError(exception);

                    ExceptionUtility.log(
                        exception, "Failed to update cached message data."
                    );
                }
            }
        );
    }

    private void deleteCachedMessageDataAndNotify(
        final String messageId,
        final Conversation conversation
    ) {
        MessageDataCache.getInstance().removeCachedMessageData(
            messageId, new MessageDataCache.TransactionCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    LocalMessageEvent.postMessageRemoved(messageId, conversation);
                }

                @Override
                public void onError(Throwable exception) {
                    super.onError(exception);

                    ExceptionUtility.log(
                        exception, "Failed to remove cached message data."
                    );

                    // Removal is announced even when the cache delete fails, so listeners drop the
                    // message either way.
                    LocalMessageEvent.postMessageRemoved(messageId, conversation);
                }
            }
        );
    }

    private void enqueueMessage(WellaNorMessage message) {
        mRemoteMessageQueue.add(message);
    }

    /**
     * Takes the local head first, then the remote head, and does nothing when both queues are
     * empty.
     */
    private void playNextAvailableMessage() {
        if (!mLocalMessageQueue.isEmpty()) {
            playNextAvailableLocalMessage();
        } else if (!mRemoteMessageQueue.isEmpty()) {
            playNextAvailableRemoteMessage();
        }
    }

    /**
     * Uses peek rather than poll, so the message stays queued until an end event removes it. Local
     * playback requests full audio focus, while remote playback requests transient focus.
     */
    private void playNextAvailableLocalMessage() {
        WellaNorMessage message = mLocalMessageQueue.peek();
        PlayerManager.getInstance().play(message);
    }

    private void playNextAvailableRemoteMessage() {
        WellaNorMessage message = mRemoteMessageQueue.peek();

        if (message != null) {
            PlayerManager.getInstance().playTransient(message);

            Conversation activeConversation = ConversationManager.
                getInstance().
                getActiveConversation();

            boolean isVisible = ConversationUtility.
                belongsToConversation(message, activeConversation);

            // An active notification is posted only when the message's conversation is not the
            // active one.
            if (!isVisible) {
                postActiveMessageNotification(message);
            }
        }
    }

    public void onMessagePosted(WellaNorMessage message) {
        if (message != null) {
            handleIncomingMessage(message);
        }
    }

    /**
     * With priority 1, EventBus delivers these events here before default-priority subscribers in
     * the same thread mode.
     */
    @Subscribe(priority = 1)
    public void onEvent(ClientMessageEvent event) {
        switch (event.event) {
            case ClientMessageEvent.EVENT_POSTED:
                onMessagePosted(event.message);
                break;
            case ClientMessageEvent.EVENT_UPDATED:
                onMessageUpdated(event.message);
                break;
            case ClientMessageEvent.EVENT_REMOVED:
                onMessageRemoved(event.messageId, event.conversation);
                break;
            case ClientMessageEvent.EVENT_REUPLOADED:
                onMessageReUploaded(event.message);
                break;
        }
    }

    public void onMessageUpdated(WellaNorMessage message) {
        // When the message is playing, its tracker update is deferred to onMessagePlaybackEnded;
        // the cache is updated right away in both cases.
        if (!PlayerManager.getInstance().isActiveMessage(message)) {
            mIncomingMessageTracker.onMessageUpdated(message);
        } else {
            mRealtimePendingPlayback.add(message);
        }

        updateCachedMessageDataAndNotify(message);
    }

    public void onMessageRemoved(
        String messageId, Conversation conversation
    ) {
        mIncomingMessageTracker.onMessageDeleted(messageId);

        deleteCachedMessageDataAndNotify(messageId, conversation);
    }

    public void onMessageReUploaded(WellaNorMessage message) {
    }

    @Subscribe(priority = 1)
    public void onEvent(LocalConversationEvent event) {
        switch (event.event) {
            case LocalConversationEvent.EVENT_ENTER:
                onEnteredConversation(event.conversation);
                break;
            case LocalConversationEvent.EVENT_EXIT:
                onExitedChannel();
                break;
        }
    }

    /**
     * Entering the same conversation again, as judged by ConversationUtility.equals, changes
     * nothing and keeps the queue order.
     */
    private void onEnteredConversation(Conversation conversation) {
        boolean equalConversations = ConversationUtility.equals(
            mActiveConversation, conversation
        );

        if (equalConversations) {
            return;
        }

        mActiveConversation = conversation;

        // Re-add the queued messages so that both queues are reordered for
        // the new active conversation.

        ArrayList<WellaNorMessage> deque;

        // A PriorityQueue places each entry only when it is inserted, so clearing and re-adding is
        // what applies any changed comparator result to entries already queued.
        deque = new ArrayList<>(mLocalMessageQueue);
        mLocalMessageQueue.clear();
        mLocalMessageQueue.addAll(deque);

        deque = new ArrayList<>(mRemoteMessageQueue);
        mRemoteMessageQueue.clear();
        mRemoteMessageQueue.addAll(deque);
    }

    private void onExitedChannel() {
        mActiveConversation = null;

        // Only the local message queue is cleared; the remote message queue
        // is left as is.

        WellaNorMessage currentMessage = mLocalMessageQueue.peek();
        mLocalMessageQueue.clear();

        if (currentMessage != null) {
            PlayerManager playerManager = PlayerManager.getInstance();
            WellaNorMessage playingMessage = playerManager.getCurrentMessage();

            // The player is stopped only when the local head is the message it is playing, so a
            // remote message keeps playing. The STOPPED event then arrives after the local queue
            // is already empty.
            if (currentMessage.equals(playingMessage)) {
                playerManager.stop();
            }
        }
    }

    @Subscribe(priority = 1)
    public void onEvent(LocalPlayerEvent event) {
        // PlayerManager posts each end event before READY, so the ended message leaves the
        // queues before the next head is chosen.
        switch (event.state) {
            case LocalPlayerEvent.READY:
                playNextAvailableMessage();
                break;
            case LocalPlayerEvent.STOPPED:
            case LocalPlayerEvent.FINISHED:
            case LocalPlayerEvent.FAILED:
                onMessagePlaybackEnded(event.message);
                break;
        }
    }

    /**
     * Runs for STOPPED, FINISHED and FAILED, before the READY event that picks the next message.
     */
    private void onMessagePlaybackEnded(WellaNorMessage message) {
        // Messages updated while they were playing are passed on to the
        // incoming message tracker once their playback has ended.
        if (mRealtimePendingPlayback.remove(message)) {
            mIncomingMessageTracker.onMessageUpdated(message);
        }

        // Removed from both queues, since the message may have been played from either one.
        mLocalMessageQueue.remove(message);
        mRemoteMessageQueue.remove(message);

        // Clear any read messages at the head of the queues.

        MessageDataCache dataCache = MessageDataCache.getInstance();

        // Only read messages at the head are dropped. A read entry behind an unread head stays
        // until it reaches the head at a later playback end. Example: a local queue of A (read), B
        // (unread), C (read) loses only A.
        while (!mLocalMessageQueue.isEmpty() &&
            dataCache.isRead(mLocalMessageQueue.peek())) {
            mLocalMessageQueue.poll();
        }

        while (!mRemoteMessageQueue.isEmpty() &&
            dataCache.isRead(mRemoteMessageQueue.peek())) {
            mRemoteMessageQueue.poll();
        }
    }

    private boolean isRead(WellaNorMessage message) {
        boolean isVoiceMessage = MessageUtility.isVoiceMessage(message);

        boolean belongsToActiveConversation = ConversationUtility.belongsToConversation(
            message, mActiveConversation
        );

        // For a message that will not be played, willPlayMessage is false, so only rules 1 and 2
        // can mark it read.
        boolean willPlayMessage = shouldPlayIncomingMessage(message);

        // A message is categorized as read if one of the following is true:
        // 1) it was posted by the user
        // 2) the message wasn't a voice message and it was posted to the
        //    currently active conversation
        // 3) the message isn't queued for remote playback even though it
        //    should be played.

        return (
            MessageUtility.isOwnMessage(message)                ||
            (!isVoiceMessage && belongsToActiveConversation)    ||
            (!mRemoteMessageQueue.contains(message) && willPlayMessage)
        );
    }

    /**
     * All three checks must hold, so only voice messages are ever played. A muted speaker or a
     * backgrounded app blocks playback, even for an active or priority 5 conversation.
     */
    private boolean shouldPlayIncomingMessage(WellaNorMessage message) {
        Conversation conversation = ConversationUtility.fromMessage(message);

        return (
            MessageUtility.isVoiceMessage(message)                      &&
            shouldPlayConversationMessages(conversation)    &&
            settingsAllowForMessagePlayback()
        );
    }

    private boolean shouldPlayConversationMessages(Conversation conversation) {
        boolean isActiveConversation = conversation.equals(mActiveConversation);

        boolean areAlertsMuted = PreferenceUtility.areAlertsMutedForConversation(
            conversation.getId()
        );

        // Example: with conversation X active, a message from muted conversation Y with priority 5
        // still plays. An unmuted Y with priority 4 does not play, because rule 1 needs no active
        // conversation.
        boolean isPriorityConversation = conversation.getPriority() == 5;

        // Message playback for a given conversation is allowed if at least one
        // of the following criteria is true:
        //
        // 1) No active conversation exists and the conversation doesn't have
        //    alerts muted
        // 2) The conversation has priority 5
        // 3) The conversation is active

        return (
            isActiveConversation ||
            (mActiveConversation == null && !areAlertsMuted) ||
            isPriorityConversation
        );
    }

    /**
     * Requires only that the message is outside the active conversation and that its alerts are
     * not muted; message type is not checked here.
     */
    private boolean shouldPostPassiveMessageNotification(WellaNorMessage message) {
        Conversation conversation = ConversationUtility.fromMessage(message);

        return (
            !ConversationUtility.belongsToConversation(message, mActiveConversation) &&
            !PreferenceUtility.areAlertsMutedForConversation(conversation.getId())
        );
    }

    private boolean settingsAllowForMessagePlayback() {
        return speakerStateSupportsPlayback() && appStateSupportsPlayback();
    }

    /**
     * Playback needs an AudioManager and either a wired headset or an unmuted phone speaker; a
     * null AudioManager counts as unsupported.
     */
    private boolean speakerStateSupportsPlayback() {
        Context context = ContextManager.getContext();

        AudioManager audioManager = (AudioManager) context.getSystemService(
            Context.AUDIO_SERVICE
        );

        return (
            audioManager != null &&
            (audioManager.isWiredHeadsetOn() || !PreferenceUtility.isPhoneSpeakerMuted())
        );
    }

    /**
     * Playback is allowed in the foreground, and in the background only when background playback
     * is enabled in preferences.
     */
    private boolean appStateSupportsPlayback() {
        AppStateManager appStateManager = AppStateManager.getInstance();

        return (
            appStateManager.isAppInForeground() ||
            PreferenceUtility.isBackgroundPlaybackEnabled()
        );
    }

    /**
     * Re-posts the notification for the message already shown, so its queued flag reflects the
     * grown queue. Nothing happens when no active notification exists.
     */
    private void updateActiveMessageNotification() {
        WellaNorMessage message = mNotificationManager.getActiveNotificationMessage();

        if (message != null) {
            postActiveMessageNotification(message);
        }
    }

    private void postActiveMessageNotification(WellaNorMessage message) {
        Conversation conversation = ConversationUtility.fromMessage(message);

        // hasQueuedRemoteMessages(message) leaves out the notified message itself, so a lone
        // queued head reports no further messages.
        ActiveNotificationConfiguration config = new ActiveNotificationConfiguration(
            message,
            conversation,
            hasQueuedRemoteMessages(message),
            ConversationManager.getInstance().isPushToTalkConversation(conversation)
        );

        mNotificationManager.postActiveMessageNotification(config);
    }
}
