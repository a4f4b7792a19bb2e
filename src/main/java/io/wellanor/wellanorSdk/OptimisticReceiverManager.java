/*
 * Owns the single current receiver and picks its kind from the protocol manager's state:
 * NativeOptimisticReceiver when ENABLED, PushSocketTransport otherwise. start builds or swaps the
 * receiver and starts it, stop halts it, and onStateChanged restarts when the state no longer
 * matches the receiver's kind. The remaining methods forward to the receiver and give neutral
 * answers when there is none.
 */
package io.wellanor.wellanorSdk;

import java.util.List;

class OptimisticReceiverManager implements QuicSupportManager.QuicStateListener {

    private WellaNorClient            client  ;
    private BaseOptimisticReceiver receiver;
    /**
     * True between start and stop; state changes are ignored while it is false.
     */
    private boolean                     active  ;

    OptimisticReceiverManager (WellaNorClient client) {
        this.client = client;
        this.active = false;
    }

    void
    start () {
        // Set even when start returns early below, so later protocol state changes still apply.
        this.active = true;

        // When the receiver is already connecting or connected, nothing is recreated or restarted.
        if (
            this.getConnectionState() == WellaNorConnectionState.CONNECTING  ||
            this.getConnectionState() == WellaNorConnectionState.CONNECTED
        ) {
            return;
        }

        if (this.client.getProtocolManager().getState() == FeatureStatus.ENABLED) {
            if (
                this.receiver == null ||
                !(this.receiver instanceof NativeOptimisticReceiver )
            ) {
                // The old receiver is stopped before it is replaced; a receiver of the right kind
                // is kept and only started again.
                if (this.receiver != null) {
                    this.receiver.stop();
                    this.receiver =
                        new NativeOptimisticReceiver(this.client);
                } else {
                    this.receiver =
                        new NativeOptimisticReceiver(this.client);
                }
            }
        } else {
            if (
                this.receiver == null ||
                !(this.receiver instanceof PushSocketTransport)
            ) {
                if (this.receiver != null) {
                    this.receiver.stop();
                    this.receiver =
                        new PushSocketTransport(this.client);
                } else {
                    this.receiver =
                        new PushSocketTransport(this.client);
                }
            }
        }

        this.receiver.start();
    }

    /**
     * Does nothing before the first start, since there is no receiver yet; a receiver that start
     * builds later begins without this filter.
     */
    void
    setChannelFilter(WellaNorPreStreamFilter filter, List<WellaNorChannel> channels)
    {
        if (this.receiver != null) {
            this.receiver.setChannelFilter(filter, channels);
        }
    }

    @Override
    public void
    onStateChanged(FeatureStatus status) {
        if (this.receiver == null) return;
        if (!this.active) return;

        // Restarts only on a mismatch between status and receiver kind, for example ENABLED while
        // a PushSocketTransport is current.
        if (
            (
                status == FeatureStatus.ENABLED &&
                this.receiver instanceof PushSocketTransport
            ) ||
            (
                status != FeatureStatus.ENABLED &&
                this.receiver instanceof NativeOptimisticReceiver
            )
        ) {
            // stop clears active and start sets it again, so the pair leaves the manager active
            // with a receiver of the new kind.
            this.stop();
            this.start();
        }
    }

    boolean
    allowsMessage (WellaNorMessage message) {
        // With no receiver, no message passes.
        return this.receiver != null && this.receiver.allowsMessage(message);
    }

    void
    stop () {
        this.active = false;

        if (this.receiver != null) {
            this.receiver.stop();
        }
    }

    WellaNorConnectionState
    getConnectionState () {
        return this.receiver != null ? this.receiver.getConnectionState() : WellaNorConnectionState.DISCONNECTED;
    }

    String
    getPendingMessageId () {
        return this.receiver != null ? this.receiver.getPendingMessageId() : null;
    }

    BaseOptimisticReceiver
    getReceiver () {
        return this.receiver;
    }

    boolean
    hasPendingMessage () {
        return this.receiver != null ? this.receiver.hasPendingMessage() : false;
    }
}
