/*
 * Runs the optimistic receiver over the client's native connection, driven by callbacks from it.
 * onConnecting, onConnected and onDisconnecting record the state in the ReconnectManager and
 * refresh the filter. The heartbeat runs from onConnected until an error or a disconnect. "pong"
 * replies feed the heartbeat, and every other event goes to handleOptimisticEvent. handleError
 * either stays on this connection or, after repeated failures, disables the protocol and restarts
 * through the client's receiver manager.
 */
package io.wellanor.wellanorSdk;

class NativeOptimisticReceiver extends BaseOptimisticReceiver implements
    ReconnectManager.ReconnectListener,
    HeartbeatScheduler.TimeoutCallback
{
    private ReconnectManager connectionManager;
    private HeartbeatScheduler     heartbeatMonitor ;
    /**
     * Set by requestDisconnect and cleared by stop and onConnecting; handleError retries only
     * while it is set.
     */
    private boolean stopRequested;
    /**
     * Counts connection attempts since the last successful connection; onConnected resets it.
     */
    private int reconnectAttempts;

    @Override
    public void
    onReconnect () {
        WellaNorClient.connectNativeOptimisticReceiver();
    }

    void
    handleEvent (String data) {
        WellaNorEvent event;

        // Parsed here only to spot "pong"; other events are passed on as raw text and parsed
        // again.
        event = WellaNorEvent.parse(data);

        if (event != null && "pong".equalsIgnoreCase(event.getEventName())) {
            this.heartbeatMonitor.acknowledge();
        } else {
            this.handleOptimisticEvent(data);
        }
    }

    NativeOptimisticReceiver (WellaNorClient client) {
        super(client);
        this.connectionManager = new ReconnectManager(client, this);
        this.heartbeatMonitor  = new HeartbeatScheduler    (client, this);
        this.stopRequested     = false;
        this.reconnectAttempts = 0;
    }

    void
    handleError (int code) {
        this.heartbeatMonitor.stop();

        // Error -356 or repeated failures disable the protocol and restart the receiver.
        if (
            code == -356 ||
            this.reconnectAttempts >= 2
        ) {
            // Example: two onConnecting calls without an onConnected between them leave
            // reconnectAttempts at 2, so the next error takes this branch.
            this.connectionManager.disconnect();
            this.client.getProtocolManager().disable();
            this.client.getOptimisticReceiver().start();
        } else {
            // refreshFilter sends nothing here, because the state is no longer CONNECTED.
            this.connectionManager.setState(WellaNorConnectionState.DISCONNECTED);
            this.refreshFilter();

            if (this.stopRequested) {
                this.connectionManager.retryIfDisconnected();
            }
        }
    }

    @Override
    void
    start () {
        this.connectionManager.retryIfDisconnected();
    }

    @Override
    void
    sendCommand (String command) {
        WellaNorClient.sendOptimisticReceiverCommand(command);
    }

    @Override
    void
    stop () {
        // Cleared first so that a later error does not trigger a retry.
        this.stopRequested = false;
        this.connectionManager.disconnect();
        WellaNorClient.disconnectNativeOptimisticReceiver();
        // Drops the filter, so after a restart the receiver sends none until setChannelFilter is
        // called again.
        this.reset();
    }

    @Override
    WellaNorConnectionState
    getConnectionState () {
        return this.connectionManager.getState();
    }

    void
    onConnecting () {
        this.connectionManager.setState(WellaNorConnectionState.CONNECTING);
        this.refreshFilter();
        ++this.reconnectAttempts;
        this.stopRequested     = false;
    }

    void
    onDisconnecting () {
        this.connectionManager.setState(WellaNorConnectionState.DISCONNECTING);
        this.refreshFilter();
        this.heartbeatMonitor.stop();
    }

    void
    onConnected () {
        this.connectionManager.setState(WellaNorConnectionState.CONNECTED);
        this.refreshFilter();
        this.heartbeatMonitor .start();
        this.reconnectAttempts = 0;
    }

    public void
    requestDisconnect () {
        this.stopRequested = true;
        WellaNorClient.disconnectNativeOptimisticReceiver();
    }
}
