package io.wellanor.wellanorSdk;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * This wraps one OkHttp WebSocket. ReconnectManager triggers reconnects through onReconnect,
 * and every state change is forwarded to the listener.
 */
class WellaNorSocketManager extends WebSocketListener implements ReconnectManager.ReconnectListener {

    private WellaNorClient client;
    private WellaNorConfiguration configuration;
    private Listener listener;

    private ReconnectManager stateManager;
    private WebSocket webSocket;

    private String url;
    private String token;

    public interface Listener {

        /**
         * Will get invoked when connection state changed
         */
        void onConnectionStateChanged(WellaNorConnectionState state);

        /**
         * Will get called when socket discovers error
         * @param cause the error cause
         */
        void onError(Throwable cause);

        /**
         * Will get called on incoming message
         * @param text the incoming message
         */
        void onTextMessage(String text);

        /**
         * Will get called on incoming data message
         * @param bytes the incoming data message
         */
        void onBinaryMessage(ByteString bytes);

    }


    public WellaNorSocketManager(WellaNorClient client, Listener listener) {

        this(client, client.getConfiguration(), listener);
    }


    public WellaNorSocketManager(WellaNorClient client, WellaNorConfiguration configuration,
                                   Listener listener) {
        this.client = client;
        this.configuration = configuration;
        this.listener = listener;

        token = "";
        stateManager = new ReconnectManager(client, this);
    }


    public synchronized WellaNorConnectionState getState() {
        return stateManager.getState();
    }


    /**
     * The listener is called while the manager's lock is held.
     */
    private synchronized void updateState(WellaNorConnectionState newState) {

        stateManager.setState(newState);
        listener.onConnectionStateChanged(newState);
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setToken(String token) {
        this.token = token;
    }


    public synchronized void disconnect() {

        stateManager.disconnect();

        // Code 1000 is a normal WebSocket closure. Clearing the reference lets a later openSocket
        // create a new socket.
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }


    public synchronized void resetConnection() {
        stateManager.retryIfDisconnected();
    }


    public void send(String string) {

        // Null or empty strings are dropped without sending.
        if (!TextUtils.isEmpty(string)) {
            webSocket.send(string);
        }
    }


    private synchronized void openSocket() {

        // Only one socket exists at a time, so a reconnect while one is held does nothing.
        if (webSocket == null) {

            updateState(WellaNorConnectionState.CONNECTING);

            WebSocketConnector requestBuilder = new WebSocketConnector(client, configuration);

            webSocket = requestBuilder.withPath(url).withQuery(token).connect(this);
        }
    }

    // region ConnectionCallback

    @Override
    public void onReconnect() {

        openSocket();
    }

    // endregion

    // region WebSocketListener

    @Override
    public synchronized void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);

        // The closed socket is dropped so the next reconnect opens a fresh one.
        if (this.webSocket == webSocket) {
            this.webSocket = null;
        }

        updateState(WellaNorConnectionState.DISCONNECTED);
    }


    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);

        updateState(WellaNorConnectionState.DISCONNECTING);
    }


    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable cause, Response response) {
        super.onFailure(webSocket, cause, response);

        // The failed socket is cancelled and dropped so the next reconnect opens a fresh one.
        // Synchronized as openSocket is, so a failure reported before openSocket has stored the
        // socket waits for it and finds it stored.
        if (this.webSocket != null) {

            this.webSocket.cancel();
            this.webSocket = null;
        }

        // Failures during a deliberate disconnect are not reported as errors, but the state still
        // becomes DISCONNECTED.
        if (stateManager.getState() != WellaNorConnectionState.DISCONNECTING)
            listener.onError(cause);

        updateState(WellaNorConnectionState.DISCONNECTED);
    }


    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        listener.onTextMessage(text);
    }


    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);

        listener.onBinaryMessage(bytes);
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);

        updateState(WellaNorConnectionState.CONNECTED);
    }

    // endregion

}
