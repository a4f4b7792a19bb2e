/*
 * Receives WebSocket traffic for the client and hands it to the event manager and to an optional
 * connection listener. The constructor creates a WellaNorSocketManager pointed at the ws/media
 * path, with a query string carrying the client name and protocol 5, and passes this object as its
 * listener. Incoming text frames are parsed into WellaNorEvent objects, filtered and then
 * dispatched. Dispatches, state changes and errors are all posted to the supplied Handler, so
 * their callbacks run on that handler's thread. The connected flag records whether state ordinal 2
 * was last seen, and this decides when missed messages are fetched.
 */
package io.wellanor.wellanorSdk;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorConnectionListener;

import java.util.Map;

import okhttp3.WebSocketListener;

import okio.ByteString;

class WellaNorSocketListener extends WebSocketListener implements WellaNorSocketManager.Listener {
    private WellaNorClient client;
    private WellaNorSocketManager socketManager;
    private Handler handler;
    private WellaNorConnectionListener connectionListener;
    private boolean connected;

    WellaNorSocketListener(WellaNorClient client, Handler client_handler) {
        this.client = client;
        this.handler = client_handler;
        this.connected = false;
        this.socketManager = new WellaNorSocketManager(this.client, this);
        this.socketManager.setUrl("ws/media");
        this.socketManager.setToken("?client=java-client&protocol=" + 5);
    }

    /**
     * Errors are dropped without notice; on success, the raw result is cast to Map and passed on
     * as missed messages.
     */
    private void onMessagesFetched(PaginatedResponse response, WellaNorException e){
        if (e == null) {
            this.client.getEventManager().notifyMissedMessages((Map) response.getResult());
        }
    }

    @Override
    public void onTextMessage(final String s) {
        WellaNorEvent event = null;
        try {
            final JsonObject jsonObject = new Gson().fromJson(s, JsonObject.class);
            // When a frame lacks event or data, get returns null and the next call throws, so the
            // catch below drops the frame.
            String eventName = jsonObject.get("event").getAsString();
            String eventData = jsonObject.get("data").toString();
            // A frame without a priority keeps 3, and a non-numeric value is swallowed and also
            // leaves 3.
            int priority = 3;
            if(jsonObject.has("priority")) {
                try {
                    priority = jsonObject.get("priority").getAsInt();
                } catch(Exception e) {}
            }
            event = new WellaNorEvent(eventName, eventData, priority);
        } catch (Exception ignored) {}
        if(event == null) return;
        boolean dispatchEvent = true;
        if("message:create".equalsIgnoreCase(event.getEventName())) {
            // a message that can't be parsed is not dispatched
            dispatchEvent = false;
            final WellaNorMessage msg = WellaNorMessage.fromJson(event.getData());
            if (msg != null) {
                if ("voice".equals(msg.type)) {
                    OptimisticReceiverManager optimisticReceiverManager = this.client.getOptimisticReceiver();
                    boolean hasPendingMessage = optimisticReceiverManager.hasPendingMessage();
                    boolean matchesPendingId = msg.id.equalsIgnoreCase(optimisticReceiverManager.getPendingMessageId());
                    boolean socketConnected = optimisticReceiverManager.getConnectionState() == WellaNorConnectionState.CONNECTED;
                    boolean allows = optimisticReceiverManager.allowsMessage(msg);
                    // A voice message is dispatched if the receiver is not connected, if a
                    // different message is pending, or if allowsMessage accepts it. Example: when
                    // connected with pending id "a1", incoming id "A1" and allowsMessage false,
                    // the result is false || (true && false) || false, so the message is dropped.
                    dispatchEvent = !socketConnected || (hasPendingMessage && !matchesPendingId) || allows;
                } else {
                    dispatchEvent = true;
                }
            }
        }
        if (dispatchEvent) {
            final WellaNorEvent receivedEvent = event;
            // The event is copied to a final local because the lambda cannot capture the
            // reassigned variable; the dispatch runs later on the handler's thread.
            this.handler.post(() -> dispatchEvent(receivedEvent));
        }
    }

    private void dispatchEvent(WellaNorEvent event) {
        this.client.getEventManager().dispatchEvent(event);
    }

    private void notifyConnectionState(WellaNorConnectionState state) {
        if(this.connectionListener != null) {
            this.connectionListener.onConnectionStateChanged(state);
        }
    }

    private void notifyConnectionError(Throwable error) {
        if(this.connectionListener != null) {
            this.connectionListener.onConnectionError((Exception)error);
        }
    }

    private void fetchMissedMessages() {
        long timestamp = this.client.getCachedMessageTimestamp();
        // A timestamp of zero or below skips the request entirely.
        if(timestamp > 0) {
            this.client.getMessagesSince(timestamp, 1, 500, this::onMessagesFetched);
        }
    }

    public void connect() {
        this.socketManager.resetConnection();
    }

    @Override
    public void onConnectionStateChanged(final WellaNorConnectionState state) {
        switch(state.ordinal()) {
            // Ordinal 2 sets connected and ordinal 3 clears it, so missed messages are fetched
            // only when ordinal 2 arrives again without an ordinal 3 in between: the sequence 2, 2
            // fetches, while 2, 3, 2 does not.
            case 2: {
                // a reconnect fetches the messages missed while the socket was down
                if(connected) {
                    fetchMissedMessages();
                }
                connected = true;
                break;
            }
            case 3: {
                connected = false;
                break;
            }
        }
        // Every state is forwarded to the listener, including ordinals other than 2 and 3.
        this.handler.post(() -> notifyConnectionState(state));
    }

    public void setConnectionListener(WellaNorConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public void onError(final Throwable throwable) {
        this.handler.post(() -> notifyConnectionError(throwable));
    }

    @Override
    public void onBinaryMessage(ByteString bytes) {}

    public void disconnect() {
        this.socketManager.disconnect();
    }

    public WellaNorConnectionState getConnectionState() {
        return this.socketManager.getState();
    }
}
