/*
 * Adapts a WellaNorSocketManager on the "ws/push" path to the BaseOptimisticReceiver contract,
 * passing itself to the manager as its listener. Start, stop, command sending and state queries
 * delegate to the manager. Text frames go to handleOptimisticEvent, binary frames are forwarded as
 * byte arrays, every state change calls refreshFilter, and socket errors are ignored.
 */
package io.wellanor.wellanorSdk;

import okio.ByteString;

class PushSocketTransport extends BaseOptimisticReceiver implements WellaNorSocketManager.Listener {

    private WellaNorSocketManager socketManager;

    PushSocketTransport(WellaNorClient client) {
        super(client);
        socketManager = new WellaNorSocketManager(client, client.getConfiguration(), this);
        socketManager.setUrl("ws/push");
    }

    @Override
    public void onConnectionStateChanged(WellaNorConnectionState state) {
        refreshFilter();
    }

    @Override
    public void onTextMessage(String s) {
        handleOptimisticEvent(s);
    }

    @Override
    public void onError(Throwable e) {}

    @Override
    public void onBinaryMessage(ByteString payload) {
        forwardMessageData(payload.toByteArray());
    }

    @Override
    void start() {
        socketManager.resetConnection();
    }

    @Override
    void sendCommand(String command) {
        socketManager.send(command);
    }

    @Override
    void stop() {
        socketManager.disconnect();
        // The base class reset runs only after the socket has been told to disconnect.
        reset();
    }

    @Override
    WellaNorConnectionState getConnectionState() {
        return socketManager.getState();
    }

}
