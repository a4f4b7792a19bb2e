package io.wellanor.wellanorSdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * A queue for managing the timing out of messages.
 */
class MessageTimeoutQueue {

    /**
     * Listener interface for timeout events
     */
    interface TimeoutListener {
        void messageTimeoutDidExpire(WellaNorMessage message);
    }

    /**
     * Records the time of adding. Entries are only ever appended, so timestamps never decrease and
     * the head entry is always the oldest.
     */
    private class Entry {
        long timestamp;
        WellaNorMessage message;
        Entry(WellaNorMessage message) {
            this.message = message;
            this.timestamp = new Date().getTime();
        }
    }

    /**
     * Event listener to be triggered when a message has timed-out
     */
    private TimeoutListener listener;

    /**
     * The time in milliseconds which a message may remain in this queue before triggering
     * the listener. Set to 0 to disable timeout.
     */
    private long timeoutMillis = 0;

    /**
     * The scheduled Runnable used for notifying timed-out messages. Represents the "next" timeout.
     */
    private Runnable pendingExpiry;

    /**
     * The queue of pending timeouts
     */
    private ArrayList<Entry> entries = new ArrayList<>();

    /**
     * A Handler instance for dispatching timeout events
     */
    private Handler handler = new Handler();

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so scheduled timeouts and
     * listener calls run on that thread.
     */
    public MessageTimeoutQueue(TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * Removes all pending timeout entries which have exceeded the current threshold
     * @return the removed entries
     */
    private ArrayList<Entry> removeExpiredEntries() {
        ArrayList<Entry> expired = new ArrayList<>();
        for (Entry entry : entries) {
            // Stops at the first entry that is still within the timeout, which relies on insertion
            // order. Example: timeout 5000 ms and entries aged 6000, 5000 and 2000 ms; the first
            // two expire and the scan stops at the third.
            boolean timedOut = (new Date().getTime() - entry.timestamp) >= timeoutMillis;
            if (timedOut) {
                expired.add(entry);
            } else {
                break;
            }
        }
        // Nothing is removed when no entry expired.
        if (!expired.isEmpty()) {
            entries.removeAll(expired);
        }
        return expired;
    }

    /**
     * Cancels any pending execution of the timeout task
     */
    private void cancelScheduledExpiry() {
        if (pendingExpiry != null) {
            handler.removeCallbacks(pendingExpiry);
            pendingExpiry = null;
        }
    }

    /**
     * Schedules the next expiration of items in this queue
     */
    private void scheduleExpiry() {
        // Only one runnable is pending at a time, and it covers only the head entry's deadline.
        // Later entries are scheduled again after it fires.
        if (pendingExpiry != null || entries.isEmpty() || timeoutMillis <= 0) {
            return;
        }
        long timeSinceQueueStart = new Date().getTime() - entries.get(0).timestamp;
        // Example: timeout 5000 ms and the head was added 1200 ms ago, so the task is posted with
        // a 3800 ms delay. An overdue head gives zero or a negative value, and the Handler then
        // runs the task as soon as possible.
        long timeUntilEventExpires = timeoutMillis - timeSinceQueueStart;
        pendingExpiry = new Runnable() {
            @Override
            public void run() {
                // This task has fired, so allow the next one to be scheduled
                pendingExpiry = null;
                ArrayList<Entry> expiredEntries = removeExpiredEntries();
                for (Entry entry : expiredEntries) {
                    listener.messageTimeoutDidExpire(entry.message);
                }
                // Schedules the deadline of whichever entry is now at the head, if any remain.
                scheduleExpiry();
            }
        };
        handler.postDelayed(pendingExpiry, timeUntilEventExpires);
    }

    /**
     * Retrieves the current timeout duration in milliseconds
     * @return the timeout in milliseconds
     */
    public long getTimeout() {
        return timeoutMillis;
    }

    /**
     * Adds the provided WellaNorMessage to the queue
     * @param message The message to add to the queue
     */
    public void add(WellaNorMessage message) {
        entries.add(new Entry(message));
        scheduleExpiry();
    }

    /**
     * Removes the provided WellaNorMessage from this queue. If the message
     * does not already exist in the queue, no action is taken.
     * @param message The message to remove from the queue
     */
    public void remove(WellaNorMessage message) {
        // Removing the head changes the next deadline. The pending task is cancelled here and
        // recomputed afterwards from the new head.
        cancelScheduledExpiry();
        Entry foundEntry = null;
        for (Entry entry : entries) {
            // Matches by equals(), and only the first matching entry is removed.
            if (entry.message.equals(message)) {
                foundEntry = entry;
                break;
            }
        }
        if (foundEntry != null) {
            entries.remove(foundEntry);
        }
        scheduleExpiry();
    }

    public void setTimeout(long timeoutMillis) {
        // Prevent negative times
        timeoutMillis = Math.max(0, timeoutMillis);
        // Setting the same value leaves the schedule untouched.
        if (this.timeoutMillis == timeoutMillis) {
            return;
        }
        this.timeoutMillis = Math.max(0, timeoutMillis);
        if (this.timeoutMillis > 0) {
            cancelScheduledExpiry();
            // Entries already older than the new timeout are reported at once, before the next
            // deadline is scheduled.
            ArrayList<Entry> expiredEntries = removeExpiredEntries();
            for (Entry entry : expiredEntries) {
                listener.messageTimeoutDidExpire(entry.message);
            }
            scheduleExpiry();
        } else {
            // A timeout of 0 cancels the pending task and drops every entry without notifying the
            // listener.
            cancelScheduledExpiry();
            entries.clear();
        }
    }
}
