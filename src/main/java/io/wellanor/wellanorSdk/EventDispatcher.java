/*
 * Routes real time events from the receivers to the app's four listener types. dispatchEvent drops
 * recent duplicates, parses the payload as JSON and picks a handler by event name. The handlers
 * build model objects, update the client's session cache and post listener calls to the Handler so
 * they run on its thread. Message events first pass through the client's fulfillMessage, and
 * channel user events first look up the user and then the channel. Those callbacks therefore
 * arrive asynchronously and are dropped without notice when a lookup fails.
 */
package io.wellanor.wellanorSdk;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelUsersEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorMessageEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorUserEventListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class EventDispatcher {

    private WellaNorUserEventListener userEventListener;
    private WellaNorChannelEventListener channelEventListener;
    private WellaNorChannelUsersEventListener channelUsersEventListener;
    private WellaNorMessageEventListener messageEventListener;
    private WellaNorClient client;
    /**
     * Listener calls are posted here, so they run on this Handler's Looper thread and not on the
     * thread that called dispatchEvent.
     */
    private Handler handler;
    private RingBuffer<WellaNorEvent> recentEvents;
    /**
     * Synchronized so the duplicate buffer is read and written by one caller at a time.
     */
    synchronized void
    dispatchEvent (WellaNorEvent event)
    {
        final String eventName;
        final String data     ;

        // Compared with contains, so by WellaNorEvent's equals, against the last five events
        // only; an equal event seen more than five events ago passes again.
        if (this.recentEvents.contains(event)) {
            return;
        }

        this.recentEvents.add(event);

        eventName = event.getEventName();
        data      = event.getData();

        try {
            // A payload that is not a JSON object throws here and falls into the catch below, as
            // do exceptions from the handlers' synchronous steps, such as a missing channel_id.
            final JsonObject json = new Gson().fromJson(data, JsonObject.class);

            // Names are matched here without regard to case, except "send:message", which must
            // match exactly.
            if (eventName.equalsIgnoreCase("user:update")) {
                this.handleUserEvent(eventName, json);
            } else if (
                eventName.equalsIgnoreCase("channel:join"   ) ||
                eventName.equalsIgnoreCase("channel:update" ) ||
                eventName.equalsIgnoreCase("channel:leave"  ) ||
                eventName.equalsIgnoreCase("invite:create"  ) ||
                eventName.equalsIgnoreCase("request:create" )
            ) {
                this.handleChannelEvent(eventName, json);
            } else if (
                eventName.equalsIgnoreCase("channel:user:join"   ) ||
                eventName.equalsIgnoreCase("channel:user:leave"  ) ||
                eventName.equalsIgnoreCase("channel:user:invite" ) ||
                eventName.equalsIgnoreCase("channel:user:request") ||
                eventName.equalsIgnoreCase("channel:user:update" )
            ) {
                this.handleChannelUserEvent(eventName, json);
            } else if (
                eventName.equalsIgnoreCase("message:update") ||
                eventName.equalsIgnoreCase("message:create") ||
                eventName.equalsIgnoreCase("message:delete") ||
                eventName.equalsIgnoreCase("message:retry" ) ||
                eventName.equals          ("send:message"  )
            ) {
                // "send:message" is handled as "message:create", so it reaches onMessagePosted and
                // updates the cached timestamp.
                this.fulfillAndHandleMessage(
                    eventName.equals("send:message") ?
                        "message:create" :
                        eventName,
                    json, event.getPriority()
                );
            }
        }
        catch (Exception e) {
            // Malformed real time events are ignored.
        }
    }

    EventDispatcher (WellaNorClient client, Handler handler) {
        this.client       = client ;
        this.handler      = handler;
        // Five is the window of the duplicate check.
        this.recentEvents = new RingBuffer<>(5);
    }

    // Fixed-size buffer of the most recent events, used to drop duplicates.
    private class RingBuffer<T> {
        /**
         * Never below one, because the constructor clamps it.
         */
        private int capacity;
        /**
         * Index of the slot written last; -1 until the first add.
         */
        private int writeIndex;
        private LinkedList<T> items;

        RingBuffer (int capacity) {
            this.capacity   = Math.max(capacity, 1);
            this.writeIndex = -1;
            this.items      = new LinkedList<>();
        }

        public void
        add (T item)
        {
            // While the buffer is filling, items are appended in order and writeIndex follows the
            // last one.
            if (this.items.size() < this.capacity) {
                ++this.writeIndex;
                this.items.add(item);
                return;
            }

            // Once the buffer is full, writing wraps and overwrites the oldest item. With capacity
            // 5, the first five adds leave writeIndex at 4; the sixth replaces slot 0 and the
            // seventh slot 1.
            this.writeIndex =
                this.writeIndex == this.capacity - 1 ?
                    0 :
                    this.writeIndex + 1;

            this.items.set(this.writeIndex, item);
        }

        public boolean
        contains (T item) {
            return this.items.contains(item);
        }
    }

    private void
    notifyMessageFulfilled (int priority, String eventName, WellaNorMessage message, WellaNorException e) {
        // A failed fulfilment or a missing listener drops the event without notice.
        if (e != null || this.messageEventListener == null) return;
        this.handler.post(() -> this.handleMessageEvent(message, priority, eventName));
    }

    private void
    handleMessageEvent (WellaNorMessage message, int priority, String eventName) {
        // Checked again on the Handler thread, because the listener can be cleared between posting
        // and running.
        if (this.messageEventListener == null) return;
        // The priority comes from the event that carried the message.
        message.setReceiptPriority(priority);

        if ("message:create".equals(eventName)) {
            // Only created messages update the cached timestamp, and they do so before the
            // listener sees them.
            this.client.cacheMessageTimestamp(message);
            this.messageEventListener.onMessagePosted(message);
        } else if ("message:update".equals(eventName)) {
            this.messageEventListener.onMessageUpdated(message);
        } else if ("message:delete".equals(eventName)) {
            // Removal reports the channel for channel messages and the partner for conversations;
            // a message that is neither is not reported.
            if (message.isChannelMessage()) {
                this.messageEventListener.onMessageRemoved(message.id, message.channel);
            } else if (message.isConversationMessage()) {
                this.messageEventListener.onMessageRemoved(message.id, message.partner);
            }
        } else if ("message:retry".equals(eventName)) {
            this.messageEventListener.onMessageReuploaded(message);
        }
    }

    private void
    deliverChannelUserEvent (WellaNorUser user, WellaNorChannelUser channelUser, String eventName, WellaNorChannel channel, WellaNorException e) {
        // A lookup that yields no user or no channel ends the event without notice; resolveError
        // itself is not read.
        if (user == null || channel == null || this.channelUsersEventListener == null) return;
        // Runs on the calling thread before the post, so the listener receives the channel user
        // with the looked-up user merged in.
        channelUser.fulfillWithUser(user);
        this.handler.post(() -> this.notifyChannelUserListener(eventName, channelUser, channel));
    }

    private void
    handleChannelEvent (String eventName, JsonObject data) {
        final WellaNorChannel channel;
        // A leave event is not deserialized; notifyChannelListener builds a channel that holds
        // only the payload's id.
        if ("channel:leave".equals(eventName)) {
            channel = null;
        } else {
            // A new Gson with ChannelJsonDeserializer is built for each event.
            channel = new GsonBuilder()
                .registerTypeAdapter(
                    WellaNorChannel.class,
                    new ChannelJsonDeserializer()
                )
                .create()
                .fromJson(data, WellaNorChannel.class);
        }

        if (this.channelEventListener == null) return;
        this.handler.post(() -> this.notifyChannelListener(eventName, channel, data));
    }

    private void
    fulfillAndHandleMessage (String eventName, JsonObject data, int priority) {
        // Re-serializes the parsed object so WellaNorMessage.fromJson can parse it; a null result
        // ends the event.
        WellaNorMessage message = WellaNorMessage.fromJson(data.toString());
        if (message == null) return;
        // The callback may arrive later, and notifyMessageFulfilled decides whether listeners hear
        // of it.
        this.client.fulfillMessage(
            message,
            (fulfilledMessage, e) ->
                this.notifyMessageFulfilled(
                    priority, eventName,
                    fulfilledMessage, e
                )
        );
    }

    private void
    notifyChannelListener (String eventName, WellaNorChannel channel, JsonObject data) {
        if (this.channelEventListener == null) return;
        // Join and update store the channel in the session cache before the listener is told, and
        // leave removes it by id.
        if ("channel:join".equals(eventName)) {
            ((SessionCache) this.client.getCache()).putChannel(channel);
            this.channelEventListener.onJoinedChannel(channel);
        } else if (("channel:leave").equals(eventName)){
            channel    = new WellaNorChannel();
            // The payload must carry an id; this runs on the Handler thread, so dispatchEvent's
            // catch does not cover it.
            channel.id = data.get("id").getAsString();
            ((SessionCache) this.client.getCache()).removeChannel(channel.id);
            this.channelEventListener.onLeftChannel(channel);
        } else if ("invite:create".equals(eventName)) {
            this.channelEventListener.onInvitationReceivedForChannel(channel);
        } else if ("request:create".equals(eventName)) {
            this.channelEventListener.onRequestedInvitationForChannel(channel);
        } else if ("channel:update".equals(eventName)) {
            ((SessionCache) this.client.getCache()).putChannel(channel);
            this.channelEventListener.onChannelUpdated(channel);
        }
    }

    private void
    notifyChannelUserListener (String eventName, WellaNorChannelUser channelUser, WellaNorChannel channel) {
        if (this.channelUsersEventListener == null) return;
        if ("channel:user:invite".equals(eventName)) {
            this.channelUsersEventListener.onUserInvitedToChannel(channelUser, channel);
        } else if ("channel:user:join".equals(eventName)) {
            this.channelUsersEventListener.onUserJoinedChannel(channelUser, channel);
        } else if ("channel:user:leave".equals(eventName)) {
            this.channelUsersEventListener.onUserLeftChannel(channelUser, channel);
        } else if ("channel:user:request".equals(eventName)) {
            this.channelUsersEventListener.onUserRequestedToJoinChannel(channelUser, channel);
        } else if ("channel:user:update".equals(eventName)) {
            this.channelUsersEventListener.onUserUpdatedInChannel(channelUser, channel);
        }
    }

    private void
    resolveChannelUserEvent (String eventName, WellaNorChannelUser channelUser, String channelId, WellaNorUser user, WellaNorException e) {
        // An error from the user lookup drops the event before the channel is fetched.
        if (e != null) return;
        // Second lookup; deliverChannelUserEvent gets the user from the first lookup and the
        // channel from this one.
        this.client.getChannel(
            channelId,
            (channel, resolveError) ->
                this.deliverChannelUserEvent(
                    user, channelUser, eventName,
                    channel, resolveError
                )
        );
    }

    private void
    notifyUserListener (String eventName, WellaNorUser user) {
        if (this.userEventListener == null) return;
        // The cache is updated only when a listener is set, because the check above returns first.
        if ("user:update".equals(eventName)) {
            ((SessionCache) this.client.getCache()).putUser(user);
            this.userEventListener.onUserUpdated(user);
        }
    }

    private void
    handleChannelUserEvent (String eventName, JsonObject data) {
        WellaNorChannelUser channelUser;
        String channelId   ;

        // Throws when channel_id is missing, which ends the event through dispatchEvent's catch.
        channelId   = data.get("channel_id").getAsString();
        channelUser = new Gson().fromJson(data, WellaNorChannelUser.class);

        // The user is looked up by the channel user's id, and the result arrives through the
        // callback.
        this.client.getUser(
            channelUser.id,
                (user, e) ->
                resolveChannelUserEvent(eventName, channelUser, channelId, user, e)
        );
    }

    private void
    handleUserEvent (String eventName, JsonObject data) {
        WellaNorUser user;

        // Parsed on the calling thread; only the listener call is posted.
        user = new Gson().fromJson(data, WellaNorUser.class);

        if (user == null || this.userEventListener == null) return;
        this.handler.post(() -> this.notifyUserListener(eventName, user));
    }

    void
    setChannelEventListener (WellaNorChannelEventListener channelEventListener) {
        this.channelEventListener = channelEventListener;
    }

    void
    setChannelUsersEventListener (WellaNorChannelUsersEventListener channelUsersEventListener) {
        this.channelUsersEventListener = channelUsersEventListener;
    }

    void
    setMessageEventListener (WellaNorMessageEventListener messageEventListener) {
        this.messageEventListener = messageEventListener;
    }

    void
    setUserEventListener (WellaNorUserEventListener userEventListener) {
        this.userEventListener = userEventListener;
    }

    void
    notifyMissedMessages (Map<String, List<WellaNorMessage>> missedMessages) {
        // Without a listener nothing happens, including the timestamp update.
        if (this.messageEventListener == null) {
            return;
        }

        // Called directly on the caller's thread, not posted to the Handler.
        this.messageEventListener.onMissedMessagesRetrieved(missedMessages);
        // After delivery, the current time replaces the cached timestamp.
        this.client.cacheMessageTimestamp(System.currentTimeMillis());
    }

}
