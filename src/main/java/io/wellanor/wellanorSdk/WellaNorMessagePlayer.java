package io.wellanor.wellanorSdk;

import android.media.AudioManager;
import android.os.Handler;

import io.wellanor.wellanorSdk.exceptions.WellaNorPlayerException;
import io.wellanor.wellanorSdk.interfaces.WellaNorPlayerEventListener;

/**
 * WellaNorMessagePlayer class represents a message player, which can play only one message at a time.
 */
public class WellaNorMessagePlayer {
    private WellaNorMessage mActiveMessage;
    private WellaNorClient mClient;
    private WellaNorPlaybackState mPlaybackState;
    private Thread mPlaybackThread;
    private WellaNorPlayerEventListener mPlayerEventListener;
    private Runnable mTimeoutRunnable;
    private long mTimeout;
    private Handler mTimeoutHandler;

    /**
     * Initializes a new WellaNorMessagePlayer object.
     *
     * @param client a reference to the WellaNorClient instance
     */
    WellaNorMessagePlayer(WellaNorClient client) {
        mClient = client;
        mPlaybackState = WellaNorPlaybackState.STOPPED;
        mPlaybackThread = null;
        mTimeout = 0;
        // Handler() binds to the Looper of the constructing thread. The player must therefore be
        // created on a thread with a Looper, and the timeout's stop() runs on that thread.
        mTimeoutHandler = new Handler();
    }

    /**
     * Removes the pending timeout, if there is one; does nothing when none is scheduled.
     */
    private void cancelCurrentTimeout() {
        if (mTimeoutRunnable != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    private void scheduleTimeout() {
        // Cancelled first so that at most one timeout is pending. A timeout of 0 or less schedules
        // nothing. With setTimeout(5000), stop() runs 5000 ms after playMessage unless the timeout
        // is cancelled earlier.
        cancelCurrentTimeout();
        if (mTimeout > 0) {
            // timeout is greater than 0: schedule a runnable that will stop the player after the timeout
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            };
            mTimeoutHandler.postDelayed(mTimeoutRunnable, mTimeout);
        }
    }

    /**
     * Gets the active message that is played by the player.
     *
     * @return the active message that is played by the player
     */
    public WellaNorMessage getActiveMessage() {
        return mActiveMessage;
    }

    /**
     * Indicates whether the message player is in paused mode.
     *
     * @return <code>true</code> if the player is in paused mode, otherwise <code>false</code>
     */
    public boolean isPaused() {
        return mPlaybackState == WellaNorPlaybackState.PAUSED;
    }

    /**
     * Indicates whether the message player is in playing mode.
     *
     * @return <code>true</code> if the player is in playing mode, otherwise <code>false</code>
     */
    public boolean isPlaying() {
        return mPlaybackState == WellaNorPlaybackState.PLAYING;
    }

    /**
     * The internal callback function for receiving download finished event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onDownloadFinished(final String id) {
        // Ids are compared case-insensitively. Events for any other id, or arriving with no active
        // message, are ignored.
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        if (mPlayerEventListener != null) {
            // Captured before posting, so the listener gets this message even if mActiveMessage
            // changes before the main thread runs the callback.
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackDownloadFinished(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving download requested event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onDownloadRequested(final String id) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        if (mPlayerEventListener != null) {
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackDownloadRequested(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving download started event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onDownloadStarted(final String id) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        if (mPlayerEventListener != null) {
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackDownloadStarted(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving playback failed event from within the SDK.
     *
     * @param id        the associated message's unique identifier
     * @param errorCode the associated playback error code
     */
    @SuppressWarnings("unused")
    void onPlaybackFailed(String id, final int errorCode) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }
        // Runs after the id check, so only a failure event for the active id clears the pending timeout.
        cancelCurrentTimeout();

        final WellaNorMessage message = mActiveMessage;
        // The message is cleared and the state set to STOPPED before the listener is posted, so
        // the listener already sees an idle player.
        mActiveMessage = null;
        mPlaybackState = WellaNorPlaybackState.STOPPED;

        if (mPlayerEventListener != null) {
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackFailed(message, new WellaNorPlayerException(errorCode));
                }
            });
        }
    }

    /**
     * The internal callback function for receiving playback finished event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onPlaybackFinished(String id) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }
        cancelCurrentTimeout();

        final WellaNorMessage message = mActiveMessage;
        mActiveMessage = null;
        mPlaybackState = WellaNorPlaybackState.STOPPED;

        if (mPlayerEventListener != null) {
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackFinished(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving playback interrupted event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onPlaybackInterrupted(String id) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        // Interruption events only notify the listener and leave the playback state unchanged.
        if (mPlayerEventListener != null) {
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackInterrupted(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving playback interruption ended event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onPlaybackInterruptionEnded(String id) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        if (mPlayerEventListener != null) {
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackInterruptionEnded(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving playback paused event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onPlaybackPaused(String id) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        // State follows the player's events, not pause(), so isPaused() turns true only here.
        mPlaybackState = WellaNorPlaybackState.PAUSED;

        if (mPlayerEventListener != null) {
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackPaused(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving playback resumed event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onPlaybackResumed(String id) {
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        mPlaybackState = WellaNorPlaybackState.PLAYING;

        if (mPlayerEventListener != null) {
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackResumed(message);
                }
            });
        }
    }

    /**
     * The internal callback function for receiving playback started event from within the SDK.
     *
     * @param id the associated message's unique identifier
     */
    @SuppressWarnings("unused")
    void onPlaybackStarted(String id) {
        // The timeout is cancelled when playback starts, for any id, so it only bounds the wait
        // between playMessage and this event.
        cancelCurrentTimeout();
        if (mActiveMessage == null || !mActiveMessage.id.equalsIgnoreCase(id)) {
            // different message id/no active message
            return;
        }

        mPlaybackState = WellaNorPlaybackState.PLAYING;

        if (mPlayerEventListener != null) {
            final WellaNorMessage message = mActiveMessage;
            final WellaNorPlayerEventListener listener = mPlayerEventListener;

            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagePlaybackStarted(message);
                }
            });
        }
    }

    /**
     * Pauses the playing message. If the player is not in playing mode, nothing will happen.
     */
    public void pause() {
        if (isPlaying()) {
            // Only requests a pause; mPlaybackState changes when onPlaybackPaused arrives.
            WellaNorClient.pausePlay();
        }
    }

    /**
     * Starts playing an incoming message.
     *
     * @param message the message to play
     */
    public void playMessage(final WellaNorMessage message) {
        // Any current playback is stopped first, even when message is null.
        if (isPlaying() || isPaused()) {
            stop();
        }
        if (message == null) {
            return;
        }

        // Replacing the active message makes later events for the previous id fail the id checks,
        // so those events are dropped.
        mActiveMessage = message;
        // Set to PLAYING before playback actually starts, so isPlaying() is true while startPlay
        // is still pending. onPlaybackStarted sets it again.
        mPlaybackState = WellaNorPlaybackState.PLAYING;

        // startPlay runs on a new thread for each message, and the access token is read on that
        // thread.
        mPlaybackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                WellaNorClient.startPlay(message.id, mClient.getRequestManager().createSessionJwt());
            }
        });

        mPlaybackThread.start();
        // Uses the timeout value current at this call, so setTimeout affects only later
        // playMessage calls.
        scheduleTimeout();
    }

    /**
     * Resumes a message paused earlier. If the player is not in paused mode, nothing will happen.
     */
    public void resume() {
        if (isPaused()) {
            WellaNorClient.resumePlay();
        }
    }

    /**
     * Sets the maximum number of download attempts for a message.
     *
     * @param amount the maximum amount of download attempts
     */
    public void setMaximumDownloadAttempts(int amount) {
        // A static client setting, not scoped to this player instance.
        WellaNorClient.setMaximumDownloadAttempts(amount);
    }

    /**
     * Sets the audio stream used for playback. Other values are ignored.
     *
     * @param playbackStream which audio stream to play a message on. Currently supports the following:
     *                       <ul>
     *                       <li>AudioManager.STREAM_VOICE_CALL</li>
     *                       <li>AudioManager.STREAM_NOTIFICATION</li>
     *                       <li>AudioManager.STREAM_RING</li>
     *                       <li>AudioManager.STREAM_MUSIC</li>
     *                       </ul>
     */
    public void setPlaybackStream(int playbackStream) {
        // Any other stream value is ignored without an error.
        if (playbackStream == AudioManager.STREAM_VOICE_CALL ||
                playbackStream == AudioManager.STREAM_NOTIFICATION ||
                playbackStream == AudioManager.STREAM_RING ||
                playbackStream == AudioManager.STREAM_MUSIC) {
            WellaNorClient.setAudioPlaybackStream(playbackStream);
        }
    }

    /**
     * Assigns a custom player event listener object to listen to playback events.
     *
     * @param listener a WellaNorPlayerEventListener implementation, which can be used to react to playback events
     */
    public void setPlayerEventListener(WellaNorPlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    /**
     * Sets the timeout of the playback: after the set amount of time the player will stop playing the active message.
     * If 0 timeout is set (which is the default), the player does not stop the active message automatically.
     *
     * @param timeoutInMilliseconds the timeout in milliseconds
     */
    public void setTimeout(long timeoutInMilliseconds) {
        // A value of 0 or less disables the timeout. It is read only when playMessage schedules
        // the timeout.
        mTimeout = timeoutInMilliseconds;
    }

    /**
     * Stops the playing or paused message. If the player is in idle mode, nothing will happen.
     */
    public void stop() {
        if (isPlaying() || isPaused()) {
            // stop() does not change mPlaybackState. The state becomes STOPPED when
            // onPlaybackFinished or onPlaybackFailed arrives for the active id.
            cancelCurrentTimeout();
            WellaNorClient.stopPlay();
        }
    }
}
