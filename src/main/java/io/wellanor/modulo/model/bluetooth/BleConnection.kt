/*
 * Runs one GATT link to a BleDevice and publishes its lifecycle and button states through two
 * BehaviorSubjects. Each attempt arms a main-looper timeout. A disconnect callback, a failed
 * service discovery or that timeout all go through onConnectionFailed, which retries or ends in a
 * failed Disconnected. After discovery, notifications are enabled on the handler's characteristics
 * one descriptor write at a time, and changed values become button states via the handler.
 */
package io.wellanor.modulo.model.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.utility.PreferenceUtility
import java.util.LinkedList
import java.util.UUID

class BleConnection(val context: Context, val device: BleDevice): BluetoothGattCallback() {
    companion object {
        /**
         * Attempt limits and per-attempt timeouts in ms; the INITIAL pair applies while type is
         * Unknown.
         */
        val INITIAL_CONNECTION_ATTEMPTS = 2
        val INITIAL_CONNECTION_TIMEOUT = 30000L
        val RECONNECTION_ATTEMPTS = 10
        val RECONNECTION_TIMEOUT = 60000L
    }

    /**
     * Starts as a non-failure Disconnected; connect acts from either Disconnected value.
     */
    val state: BehaviorSubject<BleConnectionState> = BehaviorSubject.createDefault(BleConnectionState.Disconnected(false))
    val buttonState: BehaviorSubject<BleButtonState> = BehaviorSubject.createDefault(BleButtonState(arrayOf()))

    private var gatt: BluetoothGatt? = null
    private var attempts = 0
    private var timeoutHandler = Handler(context.mainLooper)
    private val timeoutRunnble = Runnable { onConnectionFailed() }
    /**
     * Unknown until the first link comes up, then fixed to Automatic or Manual; disconnect keeps
     * it.
     */
    private var type: BleConnectionType = BleConnectionType.Unknown
    /**
     * CCC descriptors waiting to be written, taken head first by the write callbacks.
     */
    private val pendingDescriptors = LinkedList<BluetoothGattDescriptor>()

    fun connect() {
        if (state.value !is BleConnectionState.Disconnected) return
        // Counts this as attempt 1, so while type is Unknown auto-connect stays off until attempt
        // 3.
        attempts = 1
        state.onNext(BleConnectionState.Connecting(false))
        gatt = device.device.connectGatt(context, getAutoConnectSetting(), this)
        scheduleConnectionTimeout()
    }

    /**
     * Only called from onConnectionFailed after gatt is closed; attempts rises before connectGatt
     * so the auto-connect choice sees the new count.
     */
    private fun reconnect() {
        attempts += 1
        state.onNext(BleConnectionState.Connecting(true))
        gatt = device.device.connectGatt(context, getAutoConnectSetting(), this)
        scheduleConnectionTimeout()
    }

    /**
     * userRequested=false keeps the stored active device; either way attempts reset and a
     * non-failure Disconnected lets connect run again.
     */
    fun disconnect(userRequested: Boolean = true) {
        if (userRequested) {
            PreferenceUtility.clearActiveBleDevice()
        }
        cancelConnectionTimeout()
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        attempts = 0
        buttonState.onNext(BleButtonState(arrayOf()))
        state.onNext(BleConnectionState.Disconnected(false))
    }

    private fun getAutoConnectSetting(): Boolean {
        // While Unknown, attempts 1–2 connect directly and attempts 3–4 use auto-connect;
        // afterwards Automatic always auto-connects and Manual never does.
        return type is BleConnectionType.Automatic || (type is BleConnectionType.Unknown && attempts > INITIAL_CONNECTION_ATTEMPTS)
    }

    private fun onConnectionEstablished() {
        PreferenceUtility.setActiveBleDevice(device)
        // Keeps the mode that worked, e.g. a link on attempt 3 marks the device Automatic.
        if (type == BleConnectionType.Unknown) {
            type = if (getAutoConnectSetting()) BleConnectionType.Automatic else BleConnectionType.Manual
        }
        gatt?.discoverServices()
    }

    private fun onServicesDiscovered() {
        cancelConnectionTimeout()
        // Zeroing attempts gives a later drop the full retry budget.
        attempts = 0
        state.onNext(BleConnectionState.Connected)
    }

    private fun onConnectionFailed() {
        cancelConnectionTimeout()
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        buttonState.onNext(BleButtonState(arrayOf()))
        if (shouldReconnect()) {
            reconnect()
        } else {
            state.onNext(BleConnectionState.Disconnected(true))
        }
    }

    /**
     * Unknown allows four attempts in all; a known type keeps retrying until attempts reaches 10.
     */
    private fun shouldReconnect(): Boolean {
        return if (type == BleConnectionType.Unknown) {
            attempts < INITIAL_CONNECTION_ATTEMPTS * 2
        } else {
            attempts < RECONNECTION_ATTEMPTS
        }
    }

    private fun scheduleConnectionTimeout() {
        timeoutHandler.postDelayed(timeoutRunnble, getTimeoutDuration())
    }

    private fun cancelConnectionTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnble)
    }

    /**
     * Once type is known, each attempt waits 60 s instead of 30 s.
     */
    private fun getTimeoutDuration(): Long {
        return if (type == BleConnectionType.Unknown) INITIAL_CONNECTION_TIMEOUT else RECONNECTION_TIMEOUT
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        when (newState) {
            BluetoothProfile.STATE_DISCONNECTED -> {
                onConnectionFailed()
            }
            BluetoothProfile.STATE_CONNECTED -> {
                onConnectionEstablished()
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)
        // A failed discovery counts as a failed attempt and may retry.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onConnectionFailed()
            return
        }
        onServicesDiscovered()
        // Discards descriptors queued by an earlier discovery.
        pendingDescriptors.clear()
        gatt?.getService(device.handler.service)?.let { service ->
            for (uuid in device.handler.characteristics) {
                service.getCharacteristic(uuid)?.let { characteristic ->
                    gatt.setCharacteristicNotification(characteristic, true)
                    // Client Characteristic Configuration descriptor
                    val descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"))
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    pendingDescriptors.add(descriptor)
                }
            }
            // Starts the chain with the queue head; if nothing was queued, no write happens.
            pendingDescriptors.poll()?.let { gatt.writeDescriptor(it) }
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        super.onDescriptorWrite(gatt, descriptor, status)
        // Only one descriptor write may be outstanding, so the next one starts here.
        pendingDescriptors.poll()?.let { gatt?.writeDescriptor(it) }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        super.onCharacteristicChanged(gatt, characteristic)
        characteristic?.let {
            // A null from the handler publishes nothing.
            device.handler.onCharacteristicUpdated(it.uuid, it.value)?.let { state ->
                buttonState.onNext(state)
            }
        }
    }
}
