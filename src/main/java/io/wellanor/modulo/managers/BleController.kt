package io.wellanor.modulo.managers

import android.content.Context

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.managers.dispatchers.BleButtonDispatcher
import io.wellanor.modulo.model.bluetooth.BleConnection
import io.wellanor.modulo.model.bluetooth.BleConnectionState
import io.wellanor.modulo.model.bluetooth.BleDevice
import io.wellanor.modulo.model.bluetooth.BleStatus

/**
 * Holds at most one BLE connection at a time, derived from the latest `status` value rather than
 * stored separately.
 */
class BleController(
    private val context: Context,
    private val scoManager: BluetoothSCOManager,
    private val dispatcher: BleButtonDispatcher,
    private val scanner: BleScanner,
) {

    /**
     * The currently active BLE connection, if any.
     */
    val connection: BleConnection?
        get() {
            val status = this.status.value
            // Null whenever the status is Idle.
            return (status as? BleStatus.Active)?.connection
        }
    /**
     * Whether the active BLE connection is connected, false otherwise.
     */
    val isConnected: Boolean
        get() = connection?.state?.value is BleConnectionState.Connected

    /**
     * A [CompositeDisposable] which collects the [Disposable] references returned by rx.
     */
    private val connectionStateDisposables = CompositeDisposable()

    /**
     * The current status of Bluetooth BLE operations as a subject to which observers can subscribe.
     */
    val status: BehaviorSubject<BleStatus> = BehaviorSubject.createDefault<BleStatus>(BleStatus.Idle)

    /**
     * The [Disposable] reference for the BLE status observable.
     */
    private var connectionDisposable: Disposable

    init {
        // `status` is a BehaviorSubject, so this receives the initial Idle at once and then every
        // change, always handled on the main thread.
        connectionDisposable = status.observeOn(AndroidSchedulers.mainThread()).subscribe {
            when (it) {
                is BleStatus.Active -> {
                    startObservingConnection(it.connection)
                }
                is BleStatus.Idle -> {
                    stopObservingConnection()
                }
            }
        }
    }

    /**
     * Connect to the provided [device].
     *
     * @param device A representation of a BLE device.
     */
    fun connect(device: BleDevice) {
        // A second call while a connection is active is ignored; disconnect first to switch
        // devices.
        if (connection == null) {
            val connection = BleConnection(context, device)
            // Active is published before `connect()` so the state observers are set up for the
            // same connection object being connected.
            status.onNext(BleStatus.Active(connection))
            connection.connect()
        }
    }

    /**
     * Disconnect the active BLE connection, if any.
     *
     * @param isUserRequested
     *   Whether or not the disconnect request was initiated by the user or via a programmatic request.
     */
    fun disconnect(isUserRequested: Boolean = true) {
        // A no-op when nothing is active. Publishing Idle clears the state subscriptions, and
        // their `doFinally` stops SCO.
        connection?.let {
            it.disconnect(isUserRequested)
            status.onNext(BleStatus.Idle)
        }
    }

    /**
     * Starts observing the provided [BleConnection] state and dispatching the button state to the appropriate callback
     * handlers.
     */
    private fun startObservingConnection(connection: BleConnection) {
        // Begin observing the connection changes so that the appropriate events and methods can be triggered.
        connectionStateDisposables.add(
            connection.state
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { scoManager.stopBluetoothSco() }
                .subscribe {
                    // States other than Connected and Disconnected leave SCO unchanged.
                    when (it) {
                        is BleConnectionState.Connected -> {
                            scoManager.startBluetoothSco()
                        }
                        is BleConnectionState.Disconnected -> {
                            scoManager.stopBluetoothSco()
                        }
                        else -> Unit
                    }
                }
        )

        // Begin observing the connection's button state changes and start processing the state for appropriate
        // callbacks.
        connectionStateDisposables.add(
            connection.buttonState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    dispatcher.onButtonStateUpdate(it)
                }
        )
    }

    /**
     * Stops observing the active connection's state and button state.
     */
    private fun stopObservingConnection() {
        // `clear()` disposes the current subscriptions but keeps the container usable, so a later
        // Active can add new ones.
        connectionStateDisposables.clear()
    }
}
