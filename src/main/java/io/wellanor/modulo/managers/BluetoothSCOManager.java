/*
 * Keeps a Bluetooth SCO audio link open through AudioManager and tracks its progress in
 * mBluetoothScoState. startBluetoothSco registers two receivers and then requests the link. The
 * SCO state receiver moves the state as the system reports progress, and it switches the
 * SoundManager stream between voice call and notification. While the system reports connecting, a
 * runnable on the main-looper handler restarts SCO once after 15 seconds. stopBluetoothSco
 * unregisters both receivers, drops all pending handler work and shuts the link down. Receivers
 * registered without a handler run on the main thread, so state changes and handler callbacks
 * share one thread.
 */
package io.wellanor.modulo.managers;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import io.wellanor.modulo.managers.dispatchers.BluetoothSCOButtonDispatcher;

public class BluetoothSCOManager {

    /**
     * Internal link states: only CONNECTED counts for isConnected, and stopBluetoothSco treats
     * CONNECTING, CONNECTED and RETRYING as a live link.
     */
    private final static int BLUETOOTH_SCO_STATE_INVALID = 1;
    private final static int BLUETOOTH_SCO_STATE_CONNECTING = 2;
    private final static int BLUETOOTH_SCO_STATE_CONNECTED = 3;
    private final static int BLUETOOTH_SCO_STATE_DISCONNECTED = 5;
    private final static int BLUETOOTH_SCO_STATE_RETRYING = 6;

    /**
     * How long a link may stay in connecting before one restart is tried: 15 * 1000 = 15000 ms.
     */
    private final static long BLUETOOTH_SCO_TIMEOUT = 15 * 1000; // 15 seconds

    /**
     * Starts at INVALID, so the first startBluetoothSco call passes the early return for pending
     * or connected links.
     */
    private int mBluetoothScoState;
    private final Context mContext;
    private final Handler mHandler;
    private final AudioManager mAudioManager;
    private final BluetoothSCOButtonDispatcher mDispatcher;
    private final SoundManager mSoundManager;
    private BroadcastReceiver mBluetoothScoStateReceiver;
    private BroadcastReceiver mBluetoothVendorEventsReceiver;
    private Runnable mScoConnectionRetryRunnable;

    public BluetoothSCOManager(Context context, BluetoothSCOButtonDispatcher dispatcher, SoundManager soundManager) {
        mBluetoothScoState = BLUETOOTH_SCO_STATE_INVALID;
        mContext = context;
        // Runs both the retry timeout and the delayed restart; stopBluetoothSco clears everything
        // posted here with removeCallbacksAndMessages(null).
        mHandler = new Handler(context.getMainLooper());
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mDispatcher = dispatcher;
        mSoundManager = soundManager;
    }

    public boolean isConnected() {
        return mBluetoothScoState == BLUETOOTH_SCO_STATE_CONNECTED;
    }

    public void startBluetoothSco() {
        // Receivers are registered before the state check, so repeated calls still make sure they
        // exist; the null checks stop double registration.
        registerBluetoothCommandsBroadcastReceiver();
        registerBluetoothScoStateBroadcastReceiver();
        // A request is already pending or the link is up, so no second request is sent.
        if (mBluetoothScoState == BLUETOOTH_SCO_STATE_CONNECTING || mBluetoothScoState == BLUETOOTH_SCO_STATE_CONNECTED) {
            return;
        }
        // The system already has SCO on, so the state jumps straight to CONNECTED without a new
        // request.
        if (mAudioManager.isBluetoothScoOn()) {
            mBluetoothScoState = BLUETOOTH_SCO_STATE_CONNECTED;
            return;
        }
        // The result arrives later as an ACTION_SCO_AUDIO_STATE_UPDATED broadcast handled by the
        // state receiver.
        mBluetoothScoState = BLUETOOTH_SCO_STATE_CONNECTING;
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.startBluetoothSco();
    }

    public void stopBluetoothSco() {
        // Receivers and pending callbacks are removed first, so neither a timeout retry nor a
        // delayed restart can reopen the link after stop.
        unregisterBluetoothCommandsBroadcastReceiver();
        unregisterBluetoothScoStateBroadcastReceiver();
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothScoState != BLUETOOTH_SCO_STATE_CONNECTING && mBluetoothScoState != BLUETOOTH_SCO_STATE_CONNECTED
                && mBluetoothScoState != BLUETOOTH_SCO_STATE_RETRYING) {
            return;
        }
        // The system already reports SCO off, so only the recorded state changes and the audio
        // mode is left as it is.
        if (!mAudioManager.isBluetoothScoOn()) {
            mBluetoothScoState = BLUETOOTH_SCO_STATE_DISCONNECTED;
            return;
        }
        mBluetoothScoState = BLUETOOTH_SCO_STATE_DISCONNECTED;
        // The notification stream is restored before communication mode is left.
        mSoundManager.setStream(AudioManager.STREAM_NOTIFICATION);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }

    private void registerBluetoothScoStateBroadcastReceiver() {
        if (mBluetoothScoStateReceiver != null)
            return;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        mBluetoothScoStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as disconnected.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    // Each connecting broadcast restarts the 15 s timer, because scheduling
                    // cancels the previous runnable first.
                    scheduleScoConnectionRetryAttempt();
                } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    mSoundManager.setStream(AudioManager.STREAM_VOICE_CALL);
                    cancelScheduledScoConnectionRetryAttempt();
                    mBluetoothScoState = BLUETOOTH_SCO_STATE_CONNECTED;
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    mSoundManager.setStream(AudioManager.STREAM_NOTIFICATION);
                    cancelScheduledScoConnectionRetryAttempt();
                    mBluetoothScoState = BLUETOOTH_SCO_STATE_DISCONNECTED;
                } else if (state == AudioManager.SCO_AUDIO_STATE_ERROR) {
                    cancelScheduledScoConnectionRetryAttempt();
                    mBluetoothScoState = BLUETOOTH_SCO_STATE_DISCONNECTED;
                }
            }
        };
        mContext.registerReceiver(mBluetoothScoStateReceiver, filter);
    }

    private void unregisterBluetoothScoStateBroadcastReceiver() {
        if (mBluetoothScoStateReceiver == null)
            return;
        mContext.unregisterReceiver(mBluetoothScoStateReceiver);
        mBluetoothScoStateReceiver = null;
    }

    private void registerBluetoothCommandsBroadcastReceiver() {
        if (mBluetoothVendorEventsReceiver != null)
            return;
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        // Only vendor headset events in this category are received; each matching intent goes
        // unchanged to the dispatcher.
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
        mBluetoothVendorEventsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mDispatcher.onVendorHeadsetEvent(intent);
            }
        };
        mContext.registerReceiver(mBluetoothVendorEventsReceiver, filter);
    }

    private void unregisterBluetoothCommandsBroadcastReceiver() {
        if (mBluetoothVendorEventsReceiver == null)
            return;
        mContext.unregisterReceiver(mBluetoothVendorEventsReceiver);
        mBluetoothVendorEventsReceiver = null;
    }

    /**
     * The runnable acts only if the state is still CONNECTING when it fires. It then marks
     * RETRYING, stops SCO and posts a new start 500 ms later. Example: a connecting broadcast at
     * t=0 and no CONNECTED by t=15 s gives a stop at 15 s and a start at 15.5 s. Only
     * startBluetoothSco sets CONNECTING, so at most one restart happens per start call.
     */
    private void scheduleScoConnectionRetryAttempt() {
        cancelScheduledScoConnectionRetryAttempt();
        mScoConnectionRetryRunnable = () -> {
            if (mBluetoothScoState == BLUETOOTH_SCO_STATE_CONNECTING) {
                mBluetoothScoState = BLUETOOTH_SCO_STATE_RETRYING;
                mAudioManager.stopBluetoothSco();
                mHandler.postDelayed(mAudioManager::startBluetoothSco, 500);
            }
        };
        mHandler.postDelayed(mScoConnectionRetryRunnable, BLUETOOTH_SCO_TIMEOUT);
    }

    /**
     * Removes only the pending timeout runnable; a restart that the runnable has already posted is
     * cleared only by stopBluetoothSco.
     */
    private void cancelScheduledScoConnectionRetryAttempt() {
        if (mScoConnectionRetryRunnable == null)
            return;
        mHandler.removeCallbacks(mScoConnectionRetryRunnable);
    }
}
