package io.wellanor.modulo.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import dagger.android.AndroidInjection;

import io.wellanor.modulo.managers.SoundManager;

import javax.inject.Inject;

/**
 * BroadcastReceiver used to handle headset plug and unplug intents throughout the entire
 * application.
 */
@SuppressWarnings("WeakerAccess")
public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * Stays null until AndroidInjection.inject runs at the start of onReceive, so no handler may
     * read it before that call.
     */
    @Inject SoundManager mSoundManager;

    /**
     * Injects first, then routes the two connection actions. Any other action changes nothing, but
     * an ordered broadcast is still aborted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Do injection
        AndroidInjection.inject(this, context);

        // A switch on a null String throws NullPointerException, so a broadcast without an action
        // is only checked for abort.
        if ( intent.getAction() != null ) {
            switch ( intent.getAction() ) {
                case Intent.ACTION_HEADSET_PLUG:
                    onHeadsetConnectionStateChanged(context);
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    onWirelessHeadsetConnectionStateChanged(context, intent);
                    break;
            }
        }

        // If the broadcast is an ordered broadcast, abort it at this point.
        if ( isOrderedBroadcast() ) {
            // abortBroadcast is only permitted on ordered broadcasts; it keeps lower-priority
            // receivers from getting this intent.
            abortBroadcast();
        }
    }

    // region Instance Methods - Private

    /**
     * Invoked when a broadcast Intent for the ACTION_HEADSET_PLUG is received.
     */
    private void onHeadsetConnectionStateChanged(Context context) {
        // The plug intent's own extras are ignored and the outputs are queried again. A Bluetooth
        // output also counts, so unplugging a wire while Bluetooth is connected keeps
        // STREAM_VOICE_CALL.
        if ( isWiredDeviceConnected(context) || isWirelessDeviceConnected(context) ) {
            mSoundManager.setStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            mSoundManager.setStream(AudioManager.STREAM_NOTIFICATION);
        }
    }

    /**
     * Invoked when a broadcast Intent for the Bluetooth adapter CONNECTION_STATE_CHANGED action is received.
     */
    private void onWirelessHeadsetConnectionStateChanged(Context context, Intent intent) {
        // Defaults to STATE_DISCONNECTED when the extra is missing, which leaves the decision to
        // the wired check.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                BluetoothAdapter.STATE_DISCONNECTED);
        // For the wireless side only the state in the intent is used; STATE_CONNECTING and
        // STATE_DISCONNECTING count as not connected.
        if ( state == BluetoothAdapter.STATE_CONNECTED || isWiredDeviceConnected(context) ) {
            mSoundManager.setStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            mSoundManager.setStream(AudioManager.STREAM_NOTIFICATION);
        }
    }

    /**
     * Determines whether this device has a hard wired audio device connected.
     * @param context The context used to obtain access to the AudioManager.
     * @return <code>true</code> when a hard wired audio device is connected, otherwise <code>false
     * </code>
     */
    private boolean isWiredDeviceConnected(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        boolean deviceConnected = false;
        // AudioManager.getDevices exists from API 23 on; older versions use the isWiredHeadsetOn
        // query instead.
        if ( Build.VERSION.SDK_INT >= 23 ) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for ( AudioDeviceInfo device : devices ) {

                int deviceType = device.getType();

                // Only wired headphones and wired headsets match; other output types such as USB
                // or line out leave this false.
                if ( deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceType ==
                        AudioDeviceInfo.TYPE_WIRED_HEADSET ) {

                    deviceConnected = true;
                    break;
                }
            }
        } else {
            deviceConnected = audioManager.isWiredHeadsetOn();
        }

        return deviceConnected;
    }

    /**
     * Determines whether this device is connected to a wireless audio device.
     * @param context The context used to obtain access to the AudioManager.
     * @return <code>true</code> when wireless audio device is connected, otherwise <code>false
     * </code>
     */
    private boolean isWirelessDeviceConnected(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        boolean deviceConnected = false;
        if ( Build.VERSION.SDK_INT >= 23 ) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for ( AudioDeviceInfo device : devices ) {

                int deviceType = device.getType();

                // A2DP (media audio) and SCO (call audio) both count as a wireless headset.
                if ( deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ) {

                    deviceConnected = true;
                    break;
                }
            }
        } else {
            // Fallback for versions before API 23, where only these AudioManager queries are
            // available.
            deviceConnected = audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        }

        return deviceConnected;
    }

    // endregion Instance Methods - Private
}
