/*
 * Holds the state shared by the optimistic receivers: the channel filter, and the id of the
 * message whose data is currently streaming. Subclasses supply the transport through start, stop,
 * sendCommand and getConnectionState. handleOptimisticEvent turns "send:message" into a pending id
 * plus a "message:create" dispatch, forwardMessageData relays bytes only while an id is pending,
 * and a terminal event clears the id. A filter change is sent at once when connected; otherwise
 * refreshFilter sends it later, and NativeOptimisticReceiver calls refreshFilter on each
 * connection state change it reports.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

abstract class BaseOptimisticReceiver {

    protected WellaNorClient client;

    /**
     * Null whenever no message is streaming; set by "send:message" and cleared by "send:error",
     * "send:finished" or "send:aborted".
     */
    private String                   pendingMessageId;
    /**
     * Set by setChannelFilter and cleared by reset; refreshFilter sends only while it is true, but
     * allowsMessage does not read it.
     */
    private boolean                  filterEnabled   ;
    private List<String>             channelIds      ;
    private WellaNorPreStreamFilter filter ;

    BaseOptimisticReceiver (WellaNorClient client) {
        this.client         = client;
        this.filterEnabled  = false;
        this.filter         = WellaNorPreStreamFilter.BLACKLIST;
        this.channelIds     = new ArrayList<>();
    }

    /**
     * Replaces the id list instead of merging it, so the last call wins; channels must be
     * non-null.
     */
    void
    setChannelFilter (WellaNorPreStreamFilter filter, List<WellaNorChannel> channels)
    {
        this.filterEnabled = true;
        this.filter        = filter;
        this.channelIds.clear();

        for (WellaNorChannel channel : channels) {
            this.channelIds.add(channel.id);
        }

        // When not connected, the filter is only stored, and refreshFilter sends it once the state
        // becomes CONNECTED.
        if (
            this.getConnectionState() == WellaNorConnectionState.CONNECTED
        ) {
            this.sendFilter();
        }
    }

    void
    forwardMessageData (byte[] data) {
        // Data that arrives with no pending message is dropped.
        if (this.hasPendingMessage()) {
            WellaNorClient.didReceiveOptimisticMessageData(
                this.pendingMessageId,
                data, data.length
            );
        }
    }

    boolean
    allowsMessage (WellaNorMessage message) {
        // With BLACKLIST a message passes when its channel is not listed; with any other filter it
        // passes only when listed. Example: list ["c1"], BLACKLIST, message in c1 gives true !=
        // true, so false. After reset the list is empty and the filter is BLACKLIST, so every
        // message passes.
        return (this.filter == WellaNorPreStreamFilter.BLACKLIST) != this.channelIds.contains(message.channelId);
    }

    void
    reset () {
        this.filterEnabled = false;
        this.filter        = WellaNorPreStreamFilter.BLACKLIST;
        this.channelIds.clear     ();
    }

    void
    handleOptimisticEvent (String data) {
        WellaNorEvent event;

        event = WellaNorEvent.parse(data);

        if (event == null) return;

        // Any other event name is ignored.
        switch (event.getEventName()) {
            case "send:message":
                if (event.getData() != null) {
                    WellaNorMessage message;
                    message = WellaNorMessage.fromJson(event.getData());
                    if (message != null) {
                        // Overwrites an earlier pending id without sending a finish notice for it.
                        this.pendingMessageId = message.id;
                        WellaNorClient.didStartReceivingOptimisticMessageData(
                            this.pendingMessageId
                        );
                        // The same payload and priority are dispatched again as "message:create",
                        // so message listeners hear of the message through the normal event path.
                        this.client.getEventManager().dispatchEvent(
                            new WellaNorEvent(
                                "message:create",
                                event.getData(),
                                event.getPriority()
                            )
                        );
                    }
                }
                break;
            case "send:error":
            case "send:finished":
            case "send:aborted":
                if (this.hasPendingMessage()) {
                    WellaNorClient.didFinishReceivingOptimisticMessageData(
                        this.pendingMessageId
                    );
                }
                // Cleared even when nothing was pending, so a repeated terminal event sends no
                // second finish notice.
                this.pendingMessageId = null;
                break;
        }
    }

    abstract void
    start();

    abstract void
    sendCommand(String command);

    abstract void
    stop();

    protected void
    sendFilter () {
        JsonArray     channelIds ;
        JsonObject    filters    ;
        JsonObject    data       ;

        channelIds = new JsonArray();

        for (String id : this.channelIds) {
            channelIds.add(id);
        }

        // The key is the filter's enum name in lower case, so BLACKLIST with ids a and b sends
        // {"event":"send:filter","data":{"blacklist":["a","b"]}}.
        filters = new JsonObject();
        filters.add(
            this.filter.name().toLowerCase(Locale.ROOT),
            channelIds
        );

        data = new JsonObject();
        data.addProperty("event", "send:filter");
        data.add        ("data",  filters      );

        this.sendCommand(data.toString());
    }

    abstract WellaNorConnectionState
    getConnectionState();

    String
    getPendingMessageId () {
        return this.pendingMessageId;
    }

    boolean
    hasPendingMessage () {
        return this.pendingMessageId != null;
    }

    void
    refreshFilter () {
        // Sends only when connected and a filter has been set, so a receiver that never had
        // setChannelFilter called sends nothing.
        if (
            this.getConnectionState() == WellaNorConnectionState.CONNECTED &&
            this.filterEnabled
        ) {
            this.sendFilter();
        }
    }
}
