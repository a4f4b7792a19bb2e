/*
 * Keeps a connection alive with pings on the main thread. Ticks run every ten seconds, starting
 * one interval after start. Each tick sends a ping and expects acknowledge before the next one. If
 * the ping is still pending, the tick asks the callback to disconnect and does not reschedule.
 * stop cancels queued ticks and clears the flag.
 */
package io.wellanor.wellanorSdk;

import android.os.Handler;

import com.google.gson.JsonObject;

class HeartbeatScheduler {

	private WellaNorClient client;
    private TimeoutCallback callback;
    private Handler handler;
    private PingTask pingTask;
    private boolean pingPending;
    private long intervalMillis;

	HeartbeatScheduler(WellaNorClient client, TimeoutCallback callback) {
		this.client = client;
        this.callback = callback;
        handler = new Handler(client.getContext().getMainLooper());
        pingTask = new PingTask();
        pingPending = false;
        intervalMillis = 10 * 1000;
	}

    void acknowledge() {
        pingPending = false;
    }

    void start() {
        handler.postDelayed(pingTask, intervalMillis);
    }

    void stop() {
        pingPending = false;
        handler.removeCallbacks(pingTask);
    }

    private class PingTask implements Runnable {
        @Override
        public void run() {
            if (pingPending == true) {
                ((NativeOptimisticReceiver) HeartbeatScheduler.this.callback).requestDisconnect();
            }else {
                pingPending = true;
                JsonObject pingObject = new JsonObject();
                pingObject.addProperty("event", "ping");
                client.dispatchSendOptimisticCommand(pingObject.toString());
                handler.postDelayed(PingTask.this, intervalMillis);
            }
        }

    }

    interface TimeoutCallback {
    }
}
