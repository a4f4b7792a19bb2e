package io.wellanor.wellanorSdk;

import android.Manifest;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.wellanor.wellanorSdk.exceptions.WellaNorRecorderException;
import io.wellanor.wellanorSdk.interfaces.WellaNorRecorderEventListener;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** This class provides access to the Voice Layer recording functionality. */
public class WellaNorMessageRecorder implements MessageTimeoutQueue.TimeoutListener {

    /** The minimum upload timeout, in milliseconds. */
    private final static long MIN_ACTIVE_TIMEOUT = 5000;

    /**
     * mClient supplies permission checks, the media server URL and configuration; the static
     * WellaNorClient calls do the actual recording and uploading.
     */
    private WellaNorClient mClient;
    /**
     * True from startRecording until stopRecording, onRecordingFailed or onRecordingFinished, and
     * it is what refuses a second concurrent recording.
     */
    private boolean mIsRecording;
    private Thread mRecorderThread;
    private WellaNorMessage mCurrentMessage;
    private WellaNorRecorderEventListener mRecorderEventListener;
    private MessageTimeoutQueue mTimeoutWheel;

    /**
     * Pending holds messages from onRecordingStarted (or a requeue) until the upload finishes or
     * fails. Failed holds them until uploadFailedMessage or discardFailedMessage removes them.
     */
    private Queue<WellaNorMessage> outboundMessageQueue;
    private Queue<WellaNorMessage> failedOutboundMessageQueue;

    // Tracks the associated message for upload status updates.
    private Map<String, WellaNorMessage> mWellaNorMessages;

    WellaNorMessageRecorder(WellaNorClient client) {
        mClient = client;

        mIsRecording = false;
        mRecorderThread = null;
        mCurrentMessage = null;
        mRecorderEventListener = null;
        mWellaNorMessages = new HashMap<>();
        mTimeoutWheel = new MessageTimeoutQueue(this);

        outboundMessageQueue = new LinkedList<>();
        failedOutboundMessageQueue = new LinkedList<>();
    }

    //region Public Methods

    /**
     * Discards a failed message from the failed outbound message queue.
     *
     * @param message                   the message to discard, which must be in the failed
     *                                  outbound message queue.
     */
    public void discardFailedMessage(WellaNorMessage message) {
        // The client-side discard only runs for a message actually found in the failed queue;
        // anything else is ignored.
        if (failedOutboundMessageQueue.remove(message)) {
            WellaNorClient.discardFailedMessage(message.id);
        }
    }

    /**
     * Gets the active WellaNorMessage object that is being recorded.
     *
     * @return                          the active message. If there is no message being actively
     *                                  recorded, returns <code>null</code>.
     */
    public WellaNorMessage getActiveMessage() {
        return mCurrentMessage;
    }

    /**
     * Gets the latest failed message queue.
     *
     * @return                          the latest message queue for messages that failed to
     *                                  upload, in the order of upload. Failed messages can be
     *                                  requeued with {@link #uploadFailedMessage}.
     */
    public Queue<WellaNorMessage> getFailedUploadMessagesQueue() {
        // The live queue is returned, not a copy, so changes by the caller change the recorder's
        // state.
        return failedOutboundMessageQueue;
    }

    /**
     * Gets the latest pending upload message queue.
     *
     * @return                          the latest message queue for pending uploads, in the order
     *                                  of upload.
     */
    public Queue<WellaNorMessage> getPendingUploadMessagesQueue() {
        // The live queue is returned, not a copy.
        return outboundMessageQueue;
    }

    /**
     * Determines whether or not audio is being recorded.
     *
     * @return                          <code>true</code> if recording is in progress;
     *                                  <code>false</code> if recording is not in progress.
     */
    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Resets the recorder.
     */
    public void resetRecorder() {
        WellaNorClient.resetRecorder();
    }

    /**
     * Sets the maximum upload retry attempts.
     *
     * @param maxAttempts               the max number of upload attempts.
     */
    public void setMaximumUploadAttempts(int maxAttempts) {
        WellaNorClient.setMaximumUploadAttempts(maxAttempts);
    }

    /**
     * Sets the recorder event listener that will receive recorder events. A client app can use
     * these events to track the recorder state. Each event call is issued on the main UI thread,
     * so the client app can safely handle state changes.
     *
     * @param listener                  the listener for recorder events.
     */
    public void setRecorderEventListener(WellaNorRecorderEventListener listener) {
        mRecorderEventListener = listener;
    }

    /**
     * Sets the timeout for uploads, in milliseconds. If a voice message is not acknowledged
     * within this amount of time, the upload is cancelled, an upload failure is reported to the
     * recorder event listener and the message is added to the failed message queue.
     *
     * To disable upload timeouts, set this value to zero.
     *
     * The minimum value for this timeout is 5000 (5 seconds). If you want to disable this feature,
     * you must explicitly set this value to zero.
     *
     * @param timeoutMillis             the maximum message upload response time, in
     *                                  milliseconds. This is measured from the time
     *                                  <code>startRecording</code> returns to your app.
     */
    public void setUploadTimeout(long timeoutMillis) {
        // Negative values become 0, which disables timeouts. Values from 1 to 4999 rise to 5000,
        // so 1200 becomes 5000 while 0 stays 0.
        timeoutMillis = Math.max(timeoutMillis, 0);

        if (timeoutMillis > 0 && timeoutMillis < MIN_ACTIVE_TIMEOUT) {
            timeoutMillis = MIN_ACTIVE_TIMEOUT;
        }

        mTimeoutWheel.setTimeout(timeoutMillis);
    }

    /**
     * Starts recording voice message data. Only one message can be recorded at a time;
     * subsequent calls to record return <code>null</code> until the active recording has
     * finished (by calling <code>stopRecording</code>).
     * <p/>
     * Note: The Voice Layer Android SDK requires the <code>RECORD_AUDIO</code> permission. If this
     * permission is not granted, the method will return null to indicate that audio recording
     * could not start.
     *
     * @param channel                   the channel on which this message should be sent when it is
     *                                  completed.
     * @return                          the message that will be sent, null if permission to record
     *                                  audio is not granted.
     */
    public WellaNorMessage startRecording(WellaNorChannel channel) {
        return startRecording(channel, new HashMap<String, Object>());
    }

    /**
     * Starts recording voice message data. Only one message can be recorded at a time;
     * subsequent calls to record return <code>null</code> until the active recording has
     * finished (by calling <code>stopRecording</code>).
     *
     * Note: The Voice Layer Android SDK requires the <code>RECORD_AUDIO</code> permission. If this
     * permission is not granted, the method will return null to indicate that audio recording
     * could not start.
     *
     * @param channel                   the channel on which this message should be sent when it is
     *                                  completed.
     * @param data                      any arbitrary data to include with the message.
     * @return                          the message that will be sent, null if permission to record
     *                                  audio is not granted.
     */
    public WellaNorMessage startRecording(WellaNorChannel channel,
                                            Map<String, Object> data) {
        // A refused call returns null without changing any state, whether a recording is already
        // active or the permission is missing.
        if (mIsRecording || !mClient.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            return null;
        }
        // The flag is set before the recorder thread starts, so any call made during startup is
        // refused.
        mIsRecording = true;

        // A null map is treated as empty, so putAll and the JSON round trip below still work.
        if (data == null) {
            data = new HashMap<>();
        }

        String channelId = channel.id;
        String messageId = WellaNorClient.generateUniqueMessageId();
        String mediaServer = mClient.getMediaServerUrl();
        // The signed payload is built on the caller's thread, with the timestamp taken now, before
        // recording begins.
        final String messageData = getVoiceMessageData(messageId, channelId, data, mediaServer);

        // The timestamp is UTC with a literal Z suffix, and updatedAt starts equal to createdAt.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
                                                           Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        mCurrentMessage = new WellaNorMessage();
        mCurrentMessage.id = messageId;
        mCurrentMessage.channel = channel;
        mCurrentMessage.channelId = channel.id;
        mCurrentMessage.conversationId = null;
        mCurrentMessage.partner = null;
        mCurrentMessage.type = "voice";
        mCurrentMessage.user = WellaNorClient.getInstance().getCurrentUser();
        mCurrentMessage.data.putAll(data);
        mCurrentMessage.createdAt = dateFormat.format(new Date());
        mCurrentMessage.updatedAt = mCurrentMessage.createdAt;

        // Upload callbacks carry only the message id, so the message must be registered by id
        // before recording starts.
        mWellaNorMessages.put(messageId, mCurrentMessage);

        // Recording runs on its own thread, so this method returns without waiting for
        // WellaNorClient.startRecord.
        mRecorderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                WellaNorClient.startRecord(messageId, messageData);
            }
        });
        mRecorderThread.start();

        // A timeout of 0 means disabled, so the message is not tracked. Otherwise the clock starts
        // here, as setUploadTimeout documents.
        if (mTimeoutWheel.getTimeout() > 0) {
            mTimeoutWheel.add(mCurrentMessage);
        }

        return mCurrentMessage;
    }

    /**
     * Starts recording voice message data. Only one message can be recorded at a time;
     * subsequent calls to record return <code>null</code> until the active recording has
     * finished (by calling <code>stopRecording</code>).
     *
     * Note: The Voice Layer Android SDK requires the <code>RECORD_AUDIO</code> permission. If this
     * permission is not granted, the method will return null to indicate that audio recording
     * could not start.
     *
     * @param user                      the user to whom this message is sent.
     * @return                          the message that will be sent, null if permission to record
     *                                  audio is not granted.
     */
    public WellaNorMessage startRecording(WellaNorUser user) {
        return startRecording(user, new HashMap<String, Object>());
    }

    /**
     * Starts recording voice message data. Only one message can be recorded at a time;
     * subsequent calls to record return <code>null</code> until the active recording has
     * finished (by calling <code>stopRecording</code>).
     *
     * Note: The Voice Layer Android SDK requires the <code>RECORD_AUDIO</code> permission. If this
     * permission is not granted, the method will return null to indicate that audio recording
     * could not start.
     *
     * @param user                      the user to whom this message is sent.
     * @param data                      any arbitrary data to include with the message.
     * @return                          the message that will be sent, null if permission to record
     *                                  audio is not granted.
     */
    public WellaNorMessage startRecording(WellaNorUser user,
                                            Map<String, Object> data) {
        if (mIsRecording || !mClient.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            return null;
        }
        mIsRecording = true;
        if (data == null) {
            data = new HashMap<>();
        }

        // A direct message is sent to the channel "user:<id>", so user id 42 gives "user:42".
        String channelId = String.format("user:%s", user.id);

        String messageId = WellaNorClient.generateUniqueMessageId();
        String mediaServer = mClient.getMediaServerUrl();
        final String messageData = getVoiceMessageData(messageId, channelId, data, mediaServer);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
                                                           Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        mCurrentMessage = new WellaNorMessage();
        mCurrentMessage.id = messageId;
        mCurrentMessage.channel = null;
        mCurrentMessage.channelId = null;
        // The partner's id is stored as conversationId so that uploadFailedMessage can rebuild the
        // "user:" channel.
        mCurrentMessage.conversationId = user.id;
        mCurrentMessage.partner = user;
        mCurrentMessage.receiver = "user";
        mCurrentMessage.type = "voice";
        mCurrentMessage.user = WellaNorClient.getInstance().getCurrentUser();
        mCurrentMessage.data.putAll(data);
        mCurrentMessage.createdAt = dateFormat.format(new Date());
        mCurrentMessage.updatedAt = mCurrentMessage.createdAt;

        mWellaNorMessages.put(messageId, mCurrentMessage);

        mRecorderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                WellaNorClient.startRecord(messageId, messageData);
            }
        });
        mRecorderThread.start();

        if (mTimeoutWheel.getTimeout() > 0) {
            mTimeoutWheel.add(mCurrentMessage);
        }

        return mCurrentMessage;
    }

    /**
     * Stops recording voice message data and returns the total number of audio seconds recorded.
     * If you wish to be notified when the encoding/upload process has completed, your app can
     * implement the appropriate methods in the {@link WellaNorRecorderEventListener} interface.
     *
     * @return                          the total number of seconds recorded. If {@link
     *                                  #startRecording} has not been called by this object, or if
     *                                  permission to record audio is not granted, returns zero.
     */
    public float stopRecording() {
        // Without an active recording this returns 0 and leaves mCurrentMessage untouched.
        if (!mIsRecording) {
            return 0;
        }

        // mCurrentMessage stays set until onRecordingFinished or onRecordingFailed clears it,
        // which is why the duration can still be stored here.
        mIsRecording = false;
        float duration = WellaNorClient.stopRecord();
        mCurrentMessage.duration = duration;
        return duration;
    }

    /**
     * Enqueues a message that has failed to upload for retry. The message must be present in the
     * failed message queue in order for the upload to succeed. The original message data is sent
     * to the server, which means your code must retain the original data dictionary if the data
     * needs to be part of the upload. Alternatively, to set data for audio uploads it may be more
     * useful to replace the message data property with a custom dictionary.
     *
     * @param message                   the message to re-enqueue for upload.
     * @return                          <code>true</code> if the message was successfully added to
     *                                  the upload queue; <code>false</code> if the message
     *                                  is not in the failed message queue.
     */
    public boolean uploadFailedMessage(WellaNorMessage message) {
        // remove both checks membership and takes the message out, so a second call returns false
        // until the message fails again.
        boolean isFailed = failedOutboundMessageQueue.remove(message);
        if (isFailed) {
            String mediaServer = mClient.getMediaServerUrl();
            // Direct user messages have no channel; they are addressed by the partner's user id.
            String channelId = message.channel != null
                    ? message.channel.id
                    : String.format("user:%s", message.conversationId);
            // The payload is rebuilt and re-signed with a fresh timestamp, the current media
            // server and message.data as it is now.
            final String messageData = getVoiceMessageData(message.id,
                                                           channelId,
                                                           message.data,
                                                           mediaServer);
            // Failure and finish callbacks remove the id mapping, so it is restored here for the
            // new upload's callbacks.
            mWellaNorMessages.put(message.id, message);
            outboundMessageQueue.add(message);

            mRecorderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    WellaNorClient.uploadFailedMessage(message.id, messageData);
                }
            });
            mRecorderThread.start();
        }
        return isFailed;
    }

    //endregion

    //region Upload callbacks

    @Override
    public void messageTimeoutDidExpire(WellaNorMessage message) {
        // Upload state is read before cancelling, because cancelUpload may change it. A failure
        // with code 602 is reported here only when no upload was running.
        boolean isUploading = WellaNorClient.isUploadingMessage(message.id);
        WellaNorClient.cancelUpload(message.id);
        if (!isUploading) {
            onUploadFailed(message.id, 602);
        }
    }

    /**
     * The listener runs later on the main thread, so the message is captured before
     * mCurrentMessage is cleared.
     */
    void onRecordingFailed(final int errorCode) {
        mIsRecording = false;
        if (mRecorderEventListener != null) {
            final WellaNorMessage message = mCurrentMessage;
            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mRecorderEventListener.onRecordingFailed(
                            new WellaNorRecorderException(errorCode), message);
                }
            });
        }
        mCurrentMessage = null;
    }

    /**
     * This clears the recording state. The message stays in the pending queue and id map until its
     * upload reports.
     */
    void onRecordingFinished() {
        mIsRecording = false;
        if (mRecorderEventListener != null) {
            final WellaNorMessage message = mCurrentMessage;
            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mRecorderEventListener.onRecorderEvent(WellaNorRecorderEvent.FINISH, message);
                }
            });
        }
        mCurrentMessage = null;
    }

    /**
     * A message enters the pending queue only once recording has really started, not when
     * startRecording returns.
     */
    void onRecordingStarted() {
        mIsRecording = true;

        // Add this message to the pending outbound message queue. After the message is uploaded,
        // it is removed.
        outboundMessageQueue.add(mCurrentMessage);

        if (mRecorderEventListener != null) {
            final WellaNorMessage message = mCurrentMessage;
            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mRecorderEventListener.onRecorderEvent(WellaNorRecorderEvent.START, message);
                }
            });
        }
    }

    /**
     * After the upload connects, the message leaves the timeout wheel, so the timeout only covers
     * the time until connection.
     */
    void onUploadConnected(String messageId) {
        WellaNorMessage message = mWellaNorMessages.get(messageId);
        if (message != null) {
            mTimeoutWheel.remove(message);
        }
    }

    /**
     * Removing the id mapping makes later callbacks for this id no-ops. The message moves from
     * pending to failed, and the listener is told only when the id was known.
     */
    void onUploadFailed(String messageId, final int errorCode) {
        WellaNorMessage message = mWellaNorMessages.remove(messageId);
        mTimeoutWheel.remove(message);
        outboundMessageQueue.remove(message);
        if (message != null) {
            failedOutboundMessageQueue.add(message);
        }
        if (mRecorderEventListener != null && message != null) {
            final WellaNorMessage finalMessage = message;
            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mRecorderEventListener.onUploadFailed(
                            new WellaNorRecorderException(errorCode), finalMessage);
                }
            });
        }
    }

    /**
     * Success clears all tracking without touching the failed queue, and the id mapping is removed
     * so repeats are ignored.
     */
    void onUploadFinished(String messageId) {
        WellaNorMessage message = mWellaNorMessages.remove(messageId);
        mTimeoutWheel.remove(message);
        outboundMessageQueue.remove(message);
        if (mRecorderEventListener != null && message != null) {
            final WellaNorMessage finalMessage = message;
            WellaNorClient.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mRecorderEventListener.onRecorderEvent(WellaNorRecorderEvent.UPLOAD_FINISH,
                            finalMessage);
                }
            });
        }
    }

    /**
     * The message is looked up without removing it, because the finish or failure callback still
     * needs it.
     */
    void onUploadStarted(String messageId) {
        if (mRecorderEventListener != null) {
            WellaNorMessage message = mWellaNorMessages.get(messageId);
            if (message != null) {
                final WellaNorMessage finalMessage = message;
                WellaNorClient.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecorderEventListener.onRecorderEvent(
                                WellaNorRecorderEvent.UPLOAD_START, finalMessage);
                    }
                });
            }
        }
    }

    //endregion

    //region Upload & Signing Helpers

    private String getAuthenticationSignature(String resourcePath, String query) {
        // The signed string is "POST\n<resource path>\n<query>", so any change to the path or
        // query order changes the signature.
        String message = String.format("POST\n%s\n%s", resourcePath, query);
        String hashKey = mClient.getConfiguration().appSecret;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(hashKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] digest = mac.doFinal(message.getBytes());
            BigInteger bigIntegerDigest = new BigInteger(1, digest);
            // BigInteger drops leading zeros, so the width is twice the byte count: 32 bytes are
            // padded to 64 hex digits.
            return String.format("%0" + (digest.length << 1) + "x", bigIntegerDigest);
        }
        catch (NoSuchAlgorithmException error) {
            throw new RuntimeException("HMac SHA256 algorithm unavailable.");
        }
        catch (InvalidKeyException error) {
            throw new RuntimeException("Invalid key exception while converting to HMac SHA256");
        }
    }

    /**
     * This produces {"type", "message_id", "data", "media_server"?}. The Gson round trip turns the
     * map into a JsonObject, and an empty map gives {}.
     */
    private String getMessageData(String type,
                                  String messageId,
                                  Map<String, Object> data,
                                  String mediaServer) {
        JsonObject dataJson = new JsonObject();
        dataJson.addProperty("type", type);
        dataJson.addProperty("message_id", messageId);
        Gson gson = new Gson();
        dataJson.add("data", gson.fromJson(gson.toJson(data), JsonObject.class));

        // media_server is left out when the URL is null or empty.
        if (!TextUtils.isEmpty(mediaServer)) {
            dataJson.addProperty("media_server", mediaServer);
        }
        return dataJson.toString();
    }

    /**
     * The fields are in fixed alphabetical order and auth_timestamp is in seconds. The signature
     * is computed over this exact string.
     */
    private String getMessageQuery(String eventName, String content, String socketId) {
        StringBuilder query = new StringBuilder();
        query.append("auth_key=");
        query.append(mClient.getConfiguration().appKey);
        query.append("&auth_timestamp=");
        query.append(System.currentTimeMillis() / 1000);
        query.append("&body_md5=");

            // The body MD5 is always 32 lowercase hex digits. A digest whose first hex digit is 0
            // prints as 31 digits and gets one leading zero.
            String md5;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(content.getBytes("UTF-8"));
            BigInteger hashInt = new BigInteger(1, digest);
            md5 = hashInt.toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        }
        catch (NoSuchAlgorithmException error) {
            throw new RuntimeException("MD5 algorithm unavailable.");
        }
        catch (UnsupportedEncodingException error) {
            throw new RuntimeException("UTF-8 character encoding unavailable.");
        }

        query.append(md5);
        query.append("&name=");
        query.append(eventName);

        if (!TextUtils.isEmpty(socketId)) {
            query.append("&socket_id=");
            query.append(socketId);
        }

        query.append("&version=2.0.0");
        return query.toString();
    }

    /**
     * The result is "channel=<id>\n<query>&auth_signature=<sig>\n<json>". The body is covered by
     * the signature only through body_md5, and the socket id is always "unknown".
     */
    private String getVoiceMessageData(String messageId,
                                       String channelId,
                                       Map<String, Object> data,
                                       String mediaServer) {
        WellaNorClient client = WellaNorClient.getInstance();
        String content = getMessageData("voice", messageId, data, mediaServer);
        String resourcePath = "/apps/" + client.getConfiguration().appId + "/channels/" +
                channelId + "/messages";
        String query = getMessageQuery("vl-msg-post", content, "unknown");
        String signature = getAuthenticationSignature(resourcePath, query);
        return String.format("channel=%s\n%s&auth_signature=%s\n%s",
                             channelId,
                             query,
                             signature,
                             content);
    }

    //endregion

}
