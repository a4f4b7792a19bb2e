/*
 * Wraps the SDK message player in a four-state machine with audio focus handling, and republishes
 * player events as LocalPlayerEvents. play and playTransient request audio focus; if it is
 * granted, the state moves to REQUESTED and the SDK player starts. SDK ClientPlayerEvents then
 * move the state to PLAYING or PAUSED, or back to READY. Each end of playback (stop, finish or
 * failure) clears the active message and timing, posts its end event, then posts READY, which
 * MessageManager uses to remove the ended message and start the next one. Playback position comes
 * from wall-clock time rather than from the player.
 */
package io.wellanor.modulo.managers;

import io.wellanor.modulo.event.ClientPlayerEvent;
import io.wellanor.modulo.event.LocalPlayerEvent;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.ExceptionUtility;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorMessagePlayer;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerManager {
    /**
     * READY means idle with no active message. REQUESTED means playMessage was called but no
     * STARTED event has arrived yet, and isPlaying counts it as playing.
     */
    public static final int STATE_READY     = 1;
    public static final int STATE_REQUESTED = 2;
    public static final int STATE_PLAYING   = 3;
    public static final int STATE_PAUSED    = 4;

    private static PlayerManager sInstance;

    public static PlayerManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        sInstance = new PlayerManager();

        return sInstance;
    }

    private WellaNorMessagePlayer mPlayer;
    private WellaNorMessage mActiveMessage;
    private AudioFocusManager mAudioFocusManager;

    private int mState = STATE_READY;
    /**
     * Wall-clock time of the last start or resume; the offset below holds the time accumulated
     * before the last pause.
     */
    private long mPlaybackStartTime = 0L;
    private long mPlaybackDurationOffset = 0L;

    private PlayerManager() {
        mAudioFocusManager = AudioFocusManager.getInstance();
        mPlayer = WellaNorClient.getInstance().getMessagePlayer();
    }

    public boolean isBusy() {
        return isPlaying() || isPaused();
    }

    public boolean isPlaying() {
        return mState == STATE_REQUESTED || mState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    public boolean isActiveMessage(WellaNorMessage message) {
        return message != null && message.equals(mActiveMessage);
    }

    public int getPlayerState() {
        return mState;
    }

    public WellaNorMessage getCurrentMessage() {
        return mActiveMessage;
    }

    public Conversation getCurrentMessageConversation() {
        if (mActiveMessage != null) {
            return ConversationUtility.fromMessage(mActiveMessage);
        }

        return null;
    }

    /**
     * Example: with an offset of 4500 while PLAYING since 30000 ms, a call at 31000 returns 5500.
     * While paused, only the offset is returned.
     */
    public long getCurrentPlaybackPosition() {
        long position = mPlaybackDurationOffset;

        if (mState == STATE_PLAYING) {
            position += (System.currentTimeMillis() - mPlaybackStartTime);
        }

        return position;
    }

    /**
     * When audio focus is refused, nothing plays and no event is posted, so the state stays as it
     * was.
     */
    public void play(WellaNorMessage message) {
        if (mAudioFocusManager.requestAudioFocus()) {
            playVoiceMessage(message);
        }
    }

    public void playTransient(WellaNorMessage message) {
        if (mAudioFocusManager.requestAudioFocusTransient()) {
            playVoiceMessage(message);
        }
    }

    private void playVoiceMessage(WellaNorMessage message) {
        mState = STATE_REQUESTED;
        mActiveMessage = message;
        // Timing is reset here and again on STARTED, so a new message never inherits the previous
        // position.
        mPlaybackStartTime = 0;
        mPlaybackDurationOffset = 0;
        mPlayer.playMessage(message);

        // REQUESTED is posted before the SDK reports STARTED.
        LocalPlayerEvent.postRequestedEvent(message);
    }

    public void pause() {
        if (mState == STATE_REQUESTED || mState == STATE_PLAYING) {
            mPlayer.pause();
        }
    }

    public void resume() {
        // Resume goes ahead whether or not transient focus is granted.
        if (mState == STATE_PAUSED) {
            mAudioFocusManager.requestAudioFocusTransient();
            mPlayer.resume();
        }
    }

    public void stop() {
        // In READY nothing is playing, so stop() then produces no STOPPED or READY events.
        if (mState != STATE_READY) {
            mPlayer.stop();
        }
    }

    @Subscribe
    public void onEvent(ClientPlayerEvent event) {
        switch (event.event) {
            case ClientPlayerEvent.EVENT_STARTED:
                onMessagePlaybackStarted(event.message);
                break;
            case ClientPlayerEvent.EVENT_PAUSED:
                onMessagePlaybackPaused(event.message);
                break;
            case ClientPlayerEvent.EVENT_RESUMED:
                onMessagePlaybackResumed(event.message);
                break;
            case ClientPlayerEvent.EVENT_STOPPED:
                onMessagePlaybackStopped(event.message);
                break;
            case ClientPlayerEvent.EVENT_FINISHED:
                onMessagePlaybackFinished(event.message);
                break;
            case ClientPlayerEvent.EVENT_FAILED:
                onMessagePlaybackFailed(event.message, event.exception);
                break;
        }
    }

    public void onMessagePlaybackStarted(final WellaNorMessage message) {
        // The state switches to PLAYING before the read mark completes, so position counting
        // starts at once.
        mState = STATE_PLAYING;
        mPlaybackStartTime = System.currentTimeMillis();
        mPlaybackDurationOffset = 0;

        // The STARTED event is posted whether marking the message read succeeds or fails.
        MessageDataCache.getInstance().markMessageRead(
            message, new MessageDataCache.TransactionCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    EventBus.getDefault().post(
                        new LocalPlayerEvent(LocalPlayerEvent.STARTED, message)
                    );
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    ExceptionUtility.log(e, "Failed to mark message as read.");

                    // Post the event anyway.
                    EventBus.getDefault().post(
                        new LocalPlayerEvent(LocalPlayerEvent.STARTED, message)
                    );
                }
            }
        );
    }

    public void onMessagePlaybackPaused(WellaNorMessage message) {
        mState = STATE_PAUSED;
        // Example: started at 10000 ms and paused at 13000 adds 3000. Resumed at 20000 and paused
        // at 21500, the offset reaches 4500.
        mPlaybackDurationOffset += (System.currentTimeMillis() - mPlaybackStartTime);

        EventBus.getDefault().post(
            new LocalPlayerEvent(LocalPlayerEvent.PAUSED, message)
        );
    }

    public void onMessagePlaybackResumed(WellaNorMessage message) {
        mState = STATE_PLAYING;
        // Resume only moves the start time; the offset from earlier pauses is kept.
        mPlaybackStartTime = System.currentTimeMillis();

        EventBus.getDefault().post(
            new LocalPlayerEvent(LocalPlayerEvent.RESUMED, message)
        );
    }

    public void onMessagePlaybackFinished(WellaNorMessage message) {
        // Transient or lost focus is given up only when no other message waits in either queue.
        // The finished message is still queued at this point, so it is passed in to be left out of
        // the count.
        if (!MessageManager.getInstance().hasQueuedMessages(message)) {
            if (mAudioFocusManager.hasLostFocus() || 
                mAudioFocusManager.hasTransientFocus()) {
                mAudioFocusManager.abandonAudioFocusTransient();
            }
        }

        mState = STATE_READY;
        mActiveMessage = null;
        mPlaybackStartTime = 0;
        mPlaybackDurationOffset = 0;

        EventBus.getDefault().post(
            new LocalPlayerEvent(LocalPlayerEvent.FINISHED, message)
        );

        // Move on to the next queued message, if any.

        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.READY, null));
    }

    /**
     * A stop always gives up transient or lost focus, even when more messages are queued.
     */
    public void onMessagePlaybackStopped(WellaNorMessage message) {
        if (mAudioFocusManager.hasLostFocus() || 
            mAudioFocusManager.hasTransientFocus()) {
            mAudioFocusManager.abandonAudioFocusTransient();
        }

        mState = STATE_READY;
        mActiveMessage = null;
        mPlaybackStartTime = 0;
        mPlaybackDurationOffset = 0;

        EventBus.getDefault().post(
            new LocalPlayerEvent(LocalPlayerEvent.STOPPED, message)
        );

        // Move on to the next queued message, if any.

        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.READY, null));
    }

    public void onMessagePlaybackFailed(WellaNorMessage message, WellaNorException error) {
        // Unlike a finish, only the local queue is checked here, so remote messages still queued
        // do not keep the focus.
        if (!MessageManager.getInstance().hasQueuedLocalMessages(message)) {
            if (mAudioFocusManager.hasLostFocus() || 
                mAudioFocusManager.hasTransientFocus()) {
                mAudioFocusManager.abandonAudioFocusTransient();
            }
        }

        ExceptionUtility.log(error, "Message playback failed.");

        mState = STATE_READY;
        mActiveMessage = null;
        mPlaybackStartTime = 0;
        mPlaybackDurationOffset = 0;

        // This event carries the exception together with the failed message, and is posted before
        // READY like the other end events.
        EventBus.getDefault().post(
            new LocalPlayerEvent(error, message)
        );

        // Move on to the next queued message, if any.

        EventBus.getDefault().post(new LocalPlayerEvent(LocalPlayerEvent.READY, null));
    }
}
