/*
 * Tracks voice messages that are still arriving, storing the wall-clock time each one started.
 * Each message has a timeout runnable on the main looper. A tracked message stops being tracked
 * when it is updated, deleted, or reaches the timeout, and each of these exits posts a
 * receipt-ended event. The timeout path also posts a message-updated event. Queries over the
 * tracked set report which messages and conversations are still receiving. After
 * stopTrackingMessages the handler is null, so onMessageReceived ignores later messages.
 */
package io.wellanor.modulo.utility.misc;

import android.os.Handler;
import android.os.Looper;

import io.wellanor.modulo.event.ClientMessageEvent;
import io.wellanor.modulo.event.LocalMessageReceiptEvent;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.MessageUtility;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IncomingMessageTracker
{
    /**
     * Two minutes, 1000 * 60 * 2 = 120000 ms, before a message that is still receiving is given up
     * on.
     */
    private static final long MESSAGE_TIMEOUT = 1000 * 60 * 2;

    private Handler mHandler;
    /**
     * Keyed by message so an update or deletion can cancel that message's pending timeout.
     */
    private Map<WellaNorMessage, MessageTimeoutRunnable> mTimeoutMap;
    private Map<WellaNorMessage, Long> mMessageReceiptMap;

    public IncomingMessageTracker()
    {
        mHandler = new Handler(Looper.getMainLooper());
        mTimeoutMap = new HashMap<>();
        mMessageReceiptMap = new HashMap<>();
    }

    public void stopTrackingMessages()
    {
        for (Map.Entry<WellaNorMessage, MessageTimeoutRunnable> entry : mTimeoutMap.entrySet())
        {
            Runnable runnable = entry.getValue();
            if (runnable != null)
                mHandler.removeCallbacks(runnable);
        }

        // Nulling the handler is what makes onMessageReceived stop tracking. The cleared timeout
        // map keeps onMessageUpdated and onMessageDeleted from reaching the null handler.
        mHandler = null;
        mTimeoutMap.clear();
        mMessageReceiptMap.clear();
    }

    public boolean isReceiving(WellaNorMessage message)
    {
        return mMessageReceiptMap.containsKey(message);
    }

    /**
     * True when any tracked message belongs to a conversation other than the given one, meaning
     * audio is arriving elsewhere.
     */
    public boolean isReceivingBackground(Conversation conversation)
    {
        for (WellaNorMessage message : mMessageReceiptMap.keySet())
            if (!ConversationUtility.belongsToConversation(message, conversation))
                return true;

        return false;
    }

    public Set<Conversation> getReceivingConversations()
    {
        Set<Conversation> conversations = new HashSet<>();

        for (WellaNorMessage message : mMessageReceiptMap.keySet())
            conversations.add(ConversationUtility.fromMessage(message));

        return conversations;
    }

    /**
     * HashMap iteration order is unspecified, so "first" means any matching message, not the
     * earliest one.
     */
    public WellaNorMessage getFirstIncomingMessage(Conversation conversation)
    {
        for (WellaNorMessage message : mMessageReceiptMap.keySet())
            if (ConversationUtility.belongsToConversation(message, conversation))
                return message;

        return null;
    }

    public long getReceiptTimestamp(WellaNorMessage message)
    {
        Long time = mMessageReceiptMap.get(message);

        // Returns 0 for a message that is not being tracked.
        return time == null ? 0 : time;
    }

    public void onMessageReceived(final WellaNorMessage message)
    {
        // Only voice messages are tracked. Receiving the same message again overwrites its start
        // time and replaces the map entry, but the earlier runnable stays posted.
        if (mHandler != null && MessageUtility.isVoiceMessage(message))
        {
            mMessageReceiptMap.put(message, System.currentTimeMillis());

            LocalMessageReceiptEvent.postMessageReceiptStarted(message);

            MessageTimeoutRunnable timeoutRunnable = new MessageTimeoutRunnable(message);

            mTimeoutMap.put(message, timeoutRunnable);
            mHandler.postDelayed(timeoutRunnable, MESSAGE_TIMEOUT);
        }
    }

    /**
     * Treats any update as the end of receipt: it cancels the timeout, and posts the ended event
     * only if the message was still tracked.
     */
    public void onMessageUpdated(WellaNorMessage message)
    {
        Runnable timeoutRunnable = mTimeoutMap.remove(message);
        if (timeoutRunnable != null)
            mHandler.removeCallbacks(timeoutRunnable);

        if (mMessageReceiptMap.containsKey(message))
        {
            mMessageReceiptMap.remove(message);

            LocalMessageReceiptEvent.postMessageReceiptEnded(message);
        }
    }

    /**
     * Deletion arrives as an id, so the tracked messages are scanned for one with a matching id
     * field.
     */
    public void onMessageDeleted(String messageId)
    {
        WellaNorMessage foundMessage = null;

        for (WellaNorMessage message : mMessageReceiptMap.keySet())
            if (message.id.equals(messageId))
            {
                foundMessage = message;
                break;
            }

        if (foundMessage != null)
        {
            mMessageReceiptMap.remove(foundMessage);
            Runnable timeoutRunnable = mTimeoutMap.remove(foundMessage);
            if (timeoutRunnable != null)
                mHandler.removeCallbacks(timeoutRunnable);

            LocalMessageReceiptEvent.postMessageReceiptEnded(foundMessage);
        }
    }

    private class MessageTimeoutRunnable implements Runnable
    {
        private WellaNorMessage mMessage;

        public MessageTimeoutRunnable(WellaNorMessage message)
        {
            mMessage = message;
        }

        /**
         * Runs on the main looper after MESSAGE_TIMEOUT. It drops the message from both maps
         * before posting, so listeners see that it has stopped receiving.
         */
        @Override
        public void run()
        {
            mMessageReceiptMap.remove(mMessage);
            mTimeoutMap.remove(mMessage);

            ClientMessageEvent.postMessageUpdated(mMessage);
            LocalMessageReceiptEvent.postMessageReceiptEnded(mMessage);
        }
    }
}
