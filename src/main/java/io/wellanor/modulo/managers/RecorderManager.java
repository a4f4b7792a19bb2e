/*
 * Runs push-to-talk and emergency voice recording as a small state machine held in mState, plus a
 * pending flag that covers the gap while the start prompt sound plays. A start request pauses
 * playback, takes audio focus and asks the client's message recorder to record to a channel or a
 * user. stopRecording ends the capture and releases focus. Client recorder events reach onEvent,
 * which moves the state on and writes the message into MessageDataCache. Each cache callback then
 * posts the matching LocalRecorderEvent, so local events always follow the cache write. The normal
 * order is request, client started, stop, client finished, then ready again.
 */
package io.wellanor.modulo.managers;

import android.os.Handler;

import io.wellanor.modulo.event.ClientRecorderEvent;
import io.wellanor.modulo.event.LocalRecorderEvent;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.realm.MessageData;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;

import org.greenrobot.eventbus.Subscribe;

public class RecorderManager {


    /**
     * mState goes READY to REQUESTED in startRecording, REQUESTED to RECORDING on the client's
     * start event, and to STOPPED in stopRecording. It returns to READY only when the client
     * reports finished or failed, so a new recording cannot begin until the previous one has been
     * closed by the client.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_REQUESTED = 2;
    private static final int STATE_RECORDING = 3;
    private static final int STATE_STOPPED = 4;

    /**
     * Milliseconds, as Handler.postDelayed takes them, between an upload finishing and the upload
     * state being reset and the sent event posted.
     */
    private final static long SENT_MESSAGE_DELAY = 2500;

    private WellaNorClient mClient;
    private SoundManager mSoundManager;
    private WellaNorMessage mActiveMessage;
    /**
     * Set only when the client confirms the start. Zero means not yet started, so the duration
     * reads zero.
     */
    private long mActiveMessageTimestamp;

    private int mState = STATE_READY;
    /**
     * True from the start prompt until the prompt callback runs or stopRecording clears it.
     */
    private boolean mPendingRecording = false;

    public RecorderManager(WellaNorClient client, SoundManager soundManager){
        mSoundManager = soundManager;
        mClient = client;
    }

    /**
     * REQUESTED counts as recording, so start requests are refused and stopRecording still acts
     * while the client has not yet confirmed the start.
     */
    public boolean isRecording(){
        return (mState == STATE_REQUESTED || mState == STATE_RECORDING);
    }

    public boolean isRecordingPending() { return mPendingRecording; }

    public WellaNorMessage getActiveRecording(){
        return mActiveMessage;
    }

    public Conversation getActiveRecordingConversation() {
        return mActiveMessage != null ? ConversationUtility.fromMessage(mActiveMessage) : null;
    }

    /**
     * Example: a timestamp of 10,000 and a current time of 12,500 give 2,500 ms. Before the
     * client's start event the result is 0.
     */
    public long getActiveRecordingDuration() {
        return mActiveMessageTimestamp > 0 ? System.currentTimeMillis() - mActiveMessageTimestamp : 0;
    }

    /**
     * The guard lets repeated presses during the prompt or a recording start only one recording.
     * The callback re-checks the flag because stopRecording may clear it while the sound plays,
     * which cancels the start.
     */
    public void startRecordingWithPrompt(){

        if(!isRecording() && !isRecordingPending()){
            mPendingRecording = true;
            mSoundManager.playRecordingStartSound(() -> {
                if(isRecordingPending()){
                    mPendingRecording = false;
                    startRecording();
                }
            });
        }
    }

    /**
     * Same flow as startRecordingWithPrompt, but it targets the emergency conversation; both share
     * the pending flag, so only one prompt can be in flight at a time.
     */
    public void startEmergencyRecordingWithPrompt() {
        if(!isRecording() && !isRecordingPending()){
            mPendingRecording = true;
            mSoundManager.playRecordingStartSound(() -> {
                if(isRecordingPending()){
                    mPendingRecording = false;
                    startEmergencyRecording();
                }
            });
        }
    }

    /**
     * If there is no emergency conversation, nothing is recorded. The pending flag has already
     * been cleared, so a later request can start again.
     */
    private void startEmergencyRecording() {
        Conversation conversation = ConversationManager.getInstance().getEmergencyConversation();
        if (conversation != null) {
            startRecording(conversation);
        }
    }

    private void startRecording(){
        Conversation conversation = ConversationManager.getInstance().getPushToTalkConversation();
        if (conversation != null) {
            startRecording(conversation);
        }
    }

    /**
     * Acts only in READY. Calls made in any other state are ignored, including STOPPED before the
     * client's finished event. Any conversation that is not a GroupConversation is cast to
     * UserConversation.
     */
    private void startRecording(Conversation conversation) {
        if(mState == STATE_READY){
            mState = STATE_REQUESTED;

            // pause any active player if recording is requested
            PlayerManager playerManager = PlayerManager.getInstance();
            if(playerManager != null && playerManager.isPlaying()){
                playerManager.pause();
            }

            // request audio focus
            AudioFocusManager.getInstance().requestAudioFocus();

            // start recording audio
            if (conversation instanceof GroupConversation) {
                WellaNorChannel channel = ((GroupConversation) conversation).getTarget();
                mActiveMessage = mClient.getMessageRecorder().startRecording(channel);
            } else {
                WellaNorUser user = ((UserConversation) conversation).getTarget();
                mActiveMessage = mClient.getMessageRecorder().startRecording(user);
            }
            // The duration clock stays at zero until onClientRecordingStarted sets it.
            mActiveMessageTimestamp = 0;

            LocalRecorderEvent.postRecordingRequested(mActiveMessage);
        }
    }

    /**
     * The pending flag is cleared first, so a stop during the prompt cancels the queued start even
     * when nothing is recording; in that case null is returned. The state moves to STOPPED rather
     * than READY, so new starts wait for the client's finished event.
     */
    public WellaNorMessage stopRecording(){

        mPendingRecording = false;
        WellaNorMessage stoppedMessage = null;

        if(mState == STATE_REQUESTED || mState == STATE_RECORDING){
            stoppedMessage = mActiveMessage;

            float duration = mClient.getMessageRecorder().stopRecording();

            // Guards the case where the recorder returned no message when recording began.
            if(stoppedMessage != null)
                stoppedMessage.duration = duration;

            mState = STATE_STOPPED;
            mActiveMessage = null;
            mActiveMessageTimestamp = 0;

            // release audio focus
            AudioFocusManager.getInstance().abandonAudioFocusTransient();
            mSoundManager.playRecordingStopSound(null);

            LocalRecorderEvent.postRecordingStopped(stoppedMessage);
        }

        return stoppedMessage;
    }

    /**
     * Under EventBus, priority 1 makes this run before lower-priority subscribers of the same
     * event on the same thread mode.
     */
    @Subscribe(priority = 1)
    public void onEvent(ClientRecorderEvent event){

        // Other codes are ignored.
        switch (event.event){

            case ClientRecorderEvent.EVENT_STARTED:
                onClientRecordingStarted(event);
                break;

            case ClientRecorderEvent.EVENT_FINISHED:
                onClientRecordingFinished(event);
                break;

            case ClientRecorderEvent.EVENT_FAILED:
                onClientRecordingFailed(event);
                break;

            case ClientRecorderEvent.EVENT_UPLOAD_STARTED:
                onClientRecordingUploadStarted(event);
                break;

            case ClientRecorderEvent.EVENT_UPLOAD_FINISHED:
                onClientRecordingUploadFinished(event);
                break;

            case ClientRecorderEvent.EVENT_UPLOAD_FAILED:
                onClientRecordingUploadFailed(event);
                break;
        }
    }

    private void onClientRecordingStarted(ClientRecorderEvent event){
        // If stopRecording ran before the client confirmed the start, the state stays STOPPED and
        // no timestamp is set.
        mState = (mState != STATE_STOPPED) ? STATE_RECORDING : STATE_STOPPED;
        if (mState == STATE_RECORDING)
            mActiveMessageTimestamp = System.currentTimeMillis();
        // The started event is posted from the callback once this cache write completes, whether
        // it succeeds or fails.
        MessageDataCache.getInstance().cacheRecordingData(event.message,
                new RecordingEventHandler(event));
    }

    /**
     * Returns to READY from any state and resumes any paused player, such as the one paused when
     * recording began.
     */
    private void onClientRecordingFinished(ClientRecorderEvent event){
        mState = STATE_READY;

        PlayerManager player = PlayerManager.getInstance();
        if(player != null && player.isPaused())
            player.resume();

        MessageDataCache.getInstance().cacheRecordingData(event.message,
                new RecordingEventHandler(event));
    }

    private void onClientRecordingFailed(ClientRecorderEvent event) {
        // Captured before the reset because isRecording reads mState.
        boolean wasActive = isRecording();
        mState = STATE_READY;
        mActiveMessage = null;
        mActiveMessageTimestamp = 0;

        // stopRecording did not run, so release the audio focus taken at start
        if (wasActive)
            AudioFocusManager.getInstance().abandonAudioFocusTransient();

        PlayerManager player = PlayerManager.getInstance();
        if (player != null && player.isPaused())
            player.resume();

        // The failed and ready events are posted only after the cached data for the message has
        // been removed.
        MessageDataCache.getInstance().removeCachedMessageData(event.message.id,
                new RecordingErrorHandler(event));
    }

    /**
     * The upload-state write comes first; the upload-started event follows from the callback.
     */
    private void onClientRecordingUploadStarted(ClientRecorderEvent event){
        MessageDataCache.getInstance().updateMessageUploadState(
                MessageData.UPLOAD_STATE_STARTED,
                event.message,
                new RecordingUploadEventHandler(event));
    }

    /**
     * The callback posts the finished event and schedules the delayed reset to UPLOAD_STATE_NONE.
     */
    private void onClientRecordingUploadFinished(ClientRecorderEvent event){
        MessageDataCache.getInstance().updateMessageUploadState(
                MessageData.UPLOAD_STATE_FINISHED,
                event.message,
                new RecordingUploadEventHandler(event));
    }

    /**
     * The failed upload state is stored before the failure event is posted.
     */
    private void onClientRecordingUploadFailed(ClientRecorderEvent event){
        MessageDataCache.getInstance().updateMessageUploadState(
                MessageData.UPLOAD_STATE_FAILED,
                event.message,
                new RecordingUploadErrorHandler(event));
    }

    /**
     * Both onSuccess and onError lead to the same posting path, so local events still go out if
     * the cache write fails.
     */
    private class RecordingEventHandler extends MessageDataCache.TransactionCallback {

        private final ClientRecorderEvent mEvent;

        RecordingEventHandler(ClientRecorderEvent event){
            mEvent = event;
        }

        @Override
        public void onSuccess() {

            super.onSuccess();
            onCachedDataUpdated();
        }

        @Override
        public void onError(Throwable throwable) {

            super.onError(throwable);
            onCachedDataUpdated();
        }

        /**
         * Only the started and finished events are handled here; the recorder-ready event marks
         * the end of a finished recording.
         */
        private void onCachedDataUpdated() {

            // post the event that the recording has just started
            if(mEvent.event == ClientRecorderEvent.EVENT_STARTED)
                LocalRecorderEvent.postRecordingStarted(mEvent.message);

                // post the event that the recording has just finished
            else if(mEvent.event == ClientRecorderEvent.EVENT_FINISHED)
                LocalRecorderEvent.postRecorderReady();
        }
    }

    /**
     * Both outcomes post the failure, with the client's exception, followed by the recorder-ready
     * event.
     */
    private class RecordingErrorHandler extends MessageDataCache.TransactionCallback {

        private ClientRecorderEvent mEvent;

        RecordingErrorHandler(ClientRecorderEvent event){
            mEvent = event;
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            onCachedDataUpdated();
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            onCachedDataUpdated();
        }

        private void onCachedDataUpdated() {
            LocalRecorderEvent.postRecordingFailed(mEvent.message, mEvent.exception);
            LocalRecorderEvent.postRecorderReady();
        }
    }

    private class RecordingUploadEventHandler extends MessageDataCache.TransactionCallback {

        private final ClientRecorderEvent mEvent;

        RecordingUploadEventHandler(ClientRecorderEvent event){
            mEvent = event;
        }

        @Override
        public void onSuccess() {

            super.onSuccess();
            onCachedDataUpdated();
        }

        @Override
        public void onError(Throwable throwable) {

            super.onError(throwable);
            onCachedDataUpdated();
        }

        /**
         * new Handler() binds to the calling thread's Looper, so this callback must run on a
         * Looper thread. Example: upload finished at time t posts the finished event at once, then
         * resets the state and posts the sent event at t plus 2,500 ms.
         */
        private void onCachedDataUpdated(){

            // post the event that the upload has just started
            if(mEvent.event == ClientRecorderEvent.EVENT_UPLOAD_STARTED)
                LocalRecorderEvent.postRecordingUploadStarted(mEvent.message);

            // post the event that the upload has just finished
            else if(mEvent.event == ClientRecorderEvent.EVENT_UPLOAD_FINISHED){

                // post the event that the upload has just finished
                LocalRecorderEvent.postRecordingUploadFinished(mEvent.message);

                // post the event that the message has been sent after a short delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // mark the recording data cache as idle
                        MessageDataCache.getInstance().updateMessageUploadState(
                                MessageData.UPLOAD_STATE_NONE,
                                mEvent.message,
                                new MessageDataCache.TransactionCallback() {
                                    // The sent event is posted only when the reset to
                                    // UPLOAD_STATE_NONE succeeds.
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        LocalRecorderEvent.postRecordingUploadSent(RecordingUploadEventHandler.this.mEvent.message);
                                    }
                                });
                    }
                }, SENT_MESSAGE_DELAY);
            }

        }

    }

    /**
     * Posts the upload failure after the failed state is written, whichever way the write ends.
     */
    private class RecordingUploadErrorHandler extends MessageDataCache.TransactionCallback {

        private ClientRecorderEvent mEvent;

        RecordingUploadErrorHandler(ClientRecorderEvent event){
            mEvent = event;
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            onCachedDataUpdated();
        }

        @Override
        public void onError(Throwable throwable) {

            super.onError(throwable);
            onCachedDataUpdated();
        }

        private void onCachedDataUpdated() {
            LocalRecorderEvent.postRecordingUploadFailed(mEvent.message, mEvent.exception);
        }
    }

    /**
     * True only with an active session and more than one queued upload. Example: a queue size of 1
     * gives false.
     */
    public static boolean queuedRecordingsExist(){
        return WellaNorClient.isUserSessionActive() &&
                WellaNorClient.getInstance().getMessageRecorder().getPendingUploadMessagesQueue().size() > 1;
    }
}
