/*
 * Hosts every subclass layout inside a shared frame with a bottom message bar, which appears while
 * a message is being recorded or a received message is playing. Player and recorder events,
 * delivered only between onResume and onPause, set the bar's state and text and then slide it in
 * or out. Once the slide-in ends, a Handler runnable reposts itself every 250 ms to refresh the
 * elapsed time until the bar is dismissed. setContentView must run before the bar can be shown,
 * because it creates the handler and looks up the bar views. Custom transitions for starting and
 * finishing activities and helpers for toasts and progress dialogs are also provided.
 */
package io.wellanor.modulo.activity.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.core.content.ContextCompat;

import io.wellanor.modulo.R;
import io.wellanor.modulo.event.LocalPlayerEvent;
import io.wellanor.modulo.event.LocalRecorderEvent;
import io.wellanor.modulo.managers.AudioFocusManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.receivers.MediaButtonReceiver;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.DateUtility;
import io.wellanor.modulo.utility.SessionUtility;
import io.wellanor.modulo.utility.UserUtility;
import io.wellanor.wellanorSdk.WellaNorMessage;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * Transitions applied after startActivity and after finish or back; a subclass can set either
     * value of a pair to -1 to skip overridePendingTransition and keep the system default.
     */
    protected int mStartExitAnimation = R.anim.scale_out;
    protected int mStartEnterAnimation = R.anim.slide_in_left;
    protected int mFinishExitAnimation = R.anim.slide_out_right;
    protected int mFinishEnterAnimation = R.anim.scale_in;

    // TODO: Create a @IntDef for this
    private static final int MESSAGE_BAR_STATE_HIDDEN = 100;
    /**
     * Values of mMessageBarState: RECEIVING and RECORDING pick which update each timer tick
     * performs, while HIDDEN matches no case, so the tick is not reposted.
     */
    private static final int MESSAGE_BAR_STATE_RECEIVING = 101;
    private static final int MESSAGE_BAR_STATE_RECORDING = 102;

    /**
     * Milliseconds, shared by both slide animations and passed to MessageBarListener so a subclass
     * can move its own views in step.
     */
    protected static final int MESSAGE_BAR_ANIMATION_DURATION = 500;
    /**
     * Delay in milliseconds between elapsed-time refreshes, i.e. four per second.
     */
    protected static final long RECORDING_TIMER_UPDATE_FREQUENCY = 250;

    /**
     * Set by BaseActivity_MembersInjector; updateMessageBar uses it on each resume while the bar
     * is enabled, so injection must happen before then.
     */
    @Inject RecorderManager mRecorderManager;
    @Inject SettingsManager mSettings;

    protected ProgressDialog mProgressDialog;
    /**
     * Fetched lazily from PlayerManager.getInstance() by updateMessageBarReceiving and kept for
     * later ticks.
     */
    protected PlayerManager mPlayerManager;

    private ViewGroup mMessageBar;
    private ImageButton mDismissButton;

    /**
     * Created in setContentView; runs mMessageBarUpdateRunnable on the thread that called
     * setContentView.
     */
    private Handler mUpdateHandler;
    /**
     * When false, onResume and both event handlers leave the bar untouched.
     */
    private boolean mMessageBarEnabled;
    private int mMessageBarState;
    /**
     * Optional; told the bar height before each slide so a subclass can make room for the bar or
     * reclaim it.
     */
    public MessageBarListener mMessageBarListener;

    public interface MessageBarListener {
        void willShowMessageBar(int barHeight, int animationDuration);
        void willHideMessageBar(int barHeight, int animationDuration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media button events are always reported as consumed, even when they are not forwarded
        // because the application is not initialized, so default key handling never sees them.
        boolean isMediaButtonEvent = MediaButtonReceiver.isMediaButtonEvent(event);
        if (SessionUtility.isApplicationInitialized(this) && isMediaButtonEvent) {
            MediaButtonReceiver.ForwardMediaButtonEvent(this, event);
        }

        return isMediaButtonEvent || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessageBarEnabled = false;
        mMessageBarState = MESSAGE_BAR_STATE_HIDDEN;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Transient audio focus is requested again on each resume, unless focus has been lost.
        if (SessionUtility.isApplicationInitialized(this) && !AudioFocusManager.getInstance().hasLostFocus()) {
            AudioFocusManager.getInstance().requestAudioFocusTransient();
        }

        // Registration lasts only while in the foreground, so updateMessageBar then catches up on
        // recording or playback that changed while paused.
        EventBus.getDefault().register(this);
        updateMessageBar();
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        dismissProgressDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting update loop so it does not keep firing against a destroyed
        // activity.
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mMessageBarUpdateRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is not used as the root; it is inflated into stub_content inside
        // activity_base.
        super.setContentView(R.layout.activity_base);
        mUpdateHandler = new Handler();
        ViewStub contentStub = findViewById(R.id.stub_content);
        contentStub.setLayoutResource(layoutResID);
        contentStub.inflate();

        // Message Bar
        if (findViewById(R.id.layout_message_bar) == null) {
            ViewStubCompat messageBarStub = findViewById(R.id.stub_message_bar);
            messageBarStub.inflate();
        }

        mMessageBar = findViewById(R.id.layout_message_bar);
        mDismissButton = findViewById(R.id.button_dismiss);

        // While the player is busy, the button only stops playback; the bar is dismissed directly
        // only when nothing is playing.
        mDismissButton.setOnClickListener(view -> {
            PlayerManager playerManager = PlayerManager.getInstance();
            if (playerManager != null && playerManager.isBusy()) {
                playerManager.stop();
            } else {
                dismissMessageBar();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed so it gets the same finish transition as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super, because overridePendingTransition affects the transition that was
        // just started.
        if (mFinishEnterAnimation != -1 && mFinishExitAnimation != -1) {
            overridePendingTransition(mFinishEnterAnimation, mFinishExitAnimation);
        }
    }

    @Override
    public void finish() {
        super.finish();

        if (mFinishEnterAnimation != -1 && mFinishExitAnimation != -1) {
            overridePendingTransition(mFinishEnterAnimation, mFinishExitAnimation);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        if (mStartEnterAnimation != -1 && mStartExitAnimation != -1) {
            overridePendingTransition(mStartEnterAnimation, mStartExitAnimation);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        if (mStartEnterAnimation != -1 && mStartExitAnimation != -1) {
            overridePendingTransition(mStartEnterAnimation, mStartExitAnimation);
        }
    }

    /**
     * onCreate resets the flag to false, so a subclass must call this after super.onCreate.
     */
    protected void setMessageBarEnabled(boolean enabled) {
        mMessageBarEnabled = enabled;
    }

    /**
     * Recording takes priority over playback. If the player is busy with a message that
     * MessageManager does not report as being received, the bar is left as it is, neither shown
     * nor dismissed.
     */
    private void updateMessageBar() {
        if (!mMessageBarEnabled) {
            return;
        }

        PlayerManager playerManager = PlayerManager.getInstance();

        if (mRecorderManager.isRecording()) {
            WellaNorMessage recordingMessage = mRecorderManager.getActiveRecording();
            if (recordingMessage != null) {
                configureMessageBarForRecordingMessage(recordingMessage);
                showMessageBar();
            }

        } else if (playerManager != null && playerManager.isBusy()){
            WellaNorMessage currentMessage = playerManager.getCurrentMessage();
            MessageManager messageManager = MessageManager.getInstance();
            if (messageManager != null && messageManager.isReceiving(currentMessage)) {
                configureMessageBarForIncomingMessage(currentMessage);
                showMessageBar();
            }

        } else {
            dismissMessageBar();
        }
    }

    // Playing Message

    private void configureMessageBarForIncomingMessage(WellaNorMessage message) {
        // A group conversation shows "<sender> to <group name>", a user conversation shows only
        // its name, and any other type keeps the previous title.
        Conversation conversation = ConversationUtility.fromMessage(message);

        mMessageBarState = MESSAGE_BAR_STATE_RECEIVING;

        TextView recordingTitle = mMessageBar.findViewById(R.id.label_channel_name);

        if (conversation instanceof GroupConversation) {
            String emitter = UserUtility.getDisplayName(message.user);
            recordingTitle.setText(String.format("%s to %s", emitter, conversation.getName()));
        } else if (conversation instanceof UserConversation) {
            recordingTitle.setText(conversation.getName());
        }

        int messageBarColor = ContextCompat.getColor(this, R.color.red_dark);
        mMessageBar.setBackgroundColor(messageBarColor);
        // The dismiss button is visible while receiving, so the user can stop playback; the
        // recording layout hides it.
        mDismissButton.setVisibility(View.VISIBLE);
    }

    // Recording Message

    private void configureMessageBarForRecordingMessage(WellaNorMessage message) {
        ConversationManager conversationManager = ConversationManager.getInstance();

        Conversation conversation = ConversationUtility.fromMessage(message);

        mMessageBarState = MESSAGE_BAR_STATE_RECORDING;

        TextView recordingTitle = mMessageBar.findViewById(R.id.label_channel_name);

        // An active emergency conversation overrides the push-to-talk setting when choosing the
        // title.
        if (conversationManager.isActiveEmergencyConversation(conversation.getId())) {
            recordingTitle.setText(R.string.message_title_recording_emergency);
        } else {
            if (mSettings.isPushToTalkEnabled()) {
                recordingTitle.setText(R.string.message_bar_title_recording_ptt);
            } else {
                recordingTitle.setText(R.string.message_bar_title_recording_ttt);
            }
        }

        TextView recordingDuration = mMessageBar.findViewById(R.id.label_recording_duration);
        // Resets the label so the previous duration does not linger until the first tick.
        recordingDuration.setText(R.string.recording_duration_zero);

        int messageBarColor = ContextCompat.getColor(this, R.color.orange);
        mMessageBar.setBackgroundColor(messageBarColor);
        mDismissButton.setVisibility(View.GONE);
    }

    // Animations

    private void showMessageBar() {
        // The hidden bar sits at a negative bottom margin; showing animates that margin to 0. If
        // the bar is already visible, this animates from 0 to 0 and only restarts the updates.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessageBar.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.bottomMargin, 0);
        animator.addUpdateListener(valueAnimator -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMessageBar.getLayoutParams();
            params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
            mMessageBar.setLayoutParams(params);
        });

        animator.setDuration(MESSAGE_BAR_ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The timer starts only after the slide-in completes, so the duration label stays
                // at its initial text during the animation.
                mUpdateHandler.post(mMessageBarUpdateRunnable);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        animator.start();

        // The listener is notified right after the animation starts, with the positive bar height.
        int messageBarHeight = (int) getResources().getDimension(R.dimen.message_bar_height);
        if (mMessageBarListener != null) {
            mMessageBarListener.willShowMessageBar(messageBarHeight, MESSAGE_BAR_ANIMATION_DURATION);
        }
    }

    private void dismissMessageBar() {
        // Setting HIDDEN and removing queued callbacks first ensures no later tick rewrites the
        // label.
        mMessageBarState = MESSAGE_BAR_STATE_HIDDEN;
        mUpdateHandler.removeCallbacks(mMessageBarUpdateRunnable);

        // The negative dimension is the margin that pushes the bar off the bottom edge.
        int messageBarHeight = (int) getResources().getDimension(R.dimen.message_bar_height_negative);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessageBar.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.bottomMargin, messageBarHeight);
        animator.addUpdateListener(valueAnimator -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMessageBar.getLayoutParams();
            params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
            mMessageBar.setLayoutParams(params);
        });

        animator.setDuration(MESSAGE_BAR_ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

        // The variable is reused so the listener receives the positive height, the same value
        // showMessageBar passes.
        messageBarHeight = (int) getResources().getDimension(R.dimen.message_bar_height);
        if (mMessageBarListener != null) {
            mMessageBarListener.willHideMessageBar(messageBarHeight, MESSAGE_BAR_ANIMATION_DURATION);
        }
    }

    /**
     * Each tick is routed by the current state. Only the two state-specific methods repost the
     * runnable, so a change to HIDDEN ends the loop.
     */
    private void updateMessageBar(Runnable runnable) {
        switch (mMessageBarState) {
            case MESSAGE_BAR_STATE_RECEIVING:
                updateMessageBarReceiving(runnable);
                break;

            case MESSAGE_BAR_STATE_RECORDING:
                updateMessageBarRecording(runnable);
                break;
        }
    }

    /**
     * The runnable passes itself, so the update methods repost this same instance, and
     * removeCallbacks in dismissMessageBar and onDestroy can cancel it.
     */
    private Runnable mMessageBarUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateMessageBar(this);
        }
    };

    private void updateMessageBarRecording(Runnable runnable) {
        WellaNorMessage recordingMessage = mRecorderManager.getActiveRecording();

        if (recordingMessage != null) {
            // Elapsed time is measured from the message's creation time to the wall clock. For
            // example, 3,400 ms truncates to 3 seconds and is shown as "00:03".
            long timestamp = DateUtility.WellaNorStringToTimestamp(recordingMessage.createdAt);
            long currentTimestamp = System.currentTimeMillis();

            int elapsedSeconds = (int) ((currentTimestamp - timestamp) / 1000);

            TextView recordingDuration = mMessageBar.findViewById(R.id.label_recording_duration);
            recordingDuration.setText(DateUtils.formatElapsedTime(elapsedSeconds));
        }

        // The runnable is reposted even when no active recording exists, so the loop runs until
        // the bar is dismissed.
        mUpdateHandler.postDelayed(runnable, RECORDING_TIMER_UPDATE_FREQUENCY);
    }

    private void updateMessageBarReceiving(Runnable runnable) {
        if (mPlayerManager == null) {
            mPlayerManager = PlayerManager.getInstance();
        }

        // Without a player instance the method returns without reposting, which stops the loop
        // even though the state stays RECEIVING.
        if (mPlayerManager == null) {
            return;
        }

        // The position is read only while playing, so a pause freezes the label. For example,
        // 65,000 ms becomes 65 seconds and is shown as "01:05".
        if (mPlayerManager.isPlaying()) {
            long playbackPosition = mPlayerManager.getCurrentPlaybackPosition();
            int elapsedSeconds = (int) (playbackPosition / 1000);

            TextView recordingDuration = mMessageBar.findViewById(R.id.label_recording_duration);
            recordingDuration.setText(DateUtils.formatElapsedTime(elapsedSeconds));
        }

        mUpdateHandler.postDelayed(runnable, RECORDING_TIMER_UPDATE_FREQUENCY);
    }

    // Helpers

    protected void showToast(int stringResId) {
        showToast(getString(stringResId));
    }

    protected void showToast(int stringResId, Object... args) {
        showToast(getString(stringResId, args));
    }

    protected void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    protected void showProgressDialog(int stringResId) {
        showProgressDialog(getString(stringResId));
    }

    protected void showProgressDialog(int stringResId, Object... args) {
        showProgressDialog(getString(stringResId, args));
    }

    protected void showProgressDialog(String string) {
        // Any previous dialog is closed first so only one is shown; the new one is indeterminate
        // and cannot be cancelled.
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(this, null, string, true, false, null);
    }

    protected void dismissProgressDialog() {
        // The reference is kept after dismissal; the isShowing check makes repeated calls
        // harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // LocalPlayerEvent Listeners

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocalPlayerEvent event) {
        if (!mMessageBarEnabled) {
            return;
        }

        // States other than these four are ignored.
        switch (event.state) {
            case LocalPlayerEvent.STARTED: {
                onMessagePlaybackStarted(event.message);
                break;
            }

            case LocalPlayerEvent.STOPPED:
            case LocalPlayerEvent.FINISHED:
            case LocalPlayerEvent.FAILED: {
                onMessagePlaybackEnded();
                break;
            }
        }
    }

    protected void onMessagePlaybackStarted(WellaNorMessage wellaNorMessage) {
        // Playback never replaces a bar that is showing a recording.
        if (mMessageBarState != MESSAGE_BAR_STATE_RECORDING) {
            configureMessageBarForIncomingMessage(wellaNorMessage);
            showMessageBar();
        }
    }

    protected void onMessagePlaybackEnded() {
        MessageManager messageManager = MessageManager.getInstance();

        // The bar is hidden only when it shows a received message and no remote messages are
        // queued, so it stays up between consecutive queued messages.
        boolean isPlayingMessage = mMessageBarState == MESSAGE_BAR_STATE_RECEIVING;
        boolean hasQueuedMessages = messageManager.hasQueuedRemoteMessages();

        if (isPlayingMessage && !hasQueuedMessages) {
            dismissMessageBar();
        }
    }

    // LocalRecorderEvent Listeners

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocalRecorderEvent event) {
        if (!mMessageBarEnabled) {
            return;
        }

        // The bar appears on REQUESTED, when recording is asked for; other recorder events are
        // ignored.
        switch (event.event) {
            case LocalRecorderEvent.REQUESTED:
                onMessageRecordingStarted(event.message);
                break;

            case LocalRecorderEvent.STOPPED:
            case LocalRecorderEvent.FAILED:
                onMessageRecordingEnded();
                break;
        }
    }

    protected void onMessageRecordingStarted(WellaNorMessage wellaNorMessage) {
        // Unlike playback, recording replaces a bar that is showing a received message.
        configureMessageBarForRecordingMessage(wellaNorMessage);
        showMessageBar();
    }

    protected void onMessageRecordingEnded() {
        // The bar closes only when it shows a recording; a bar showing a received message is left
        // alone.
        boolean isRecordingMessage = mMessageBarState == MESSAGE_BAR_STATE_RECORDING;

        if (isRecordingMessage) {
            dismissMessageBar();
        }
    }
}
