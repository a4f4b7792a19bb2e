/*
 * Backs a Bluetooth device list screen: it runs LE scans through the scanner, follows the
 * controller's active connection and republishes a flat adapter list after every change. Scan
 * results go into an insertion-ordered set and connection state into activeDeviceState, and
 * generateDeviceList merges both into the entries pushed to list. Status, scan and connection
 * callbacks are observed on the main thread, and scanning reports whether a scan is running so
 * repeat requests can be ignored.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.managers.BleController
import io.wellanor.modulo.managers.BleScanner
import io.wellanor.modulo.model.bluetooth.BleConnection
import io.wellanor.modulo.model.bluetooth.BleConnectionState
import io.wellanor.modulo.model.bluetooth.BleDevice
import io.wellanor.modulo.model.bluetooth.BleStatus
import io.wellanor.modulo.view.adapter.BluetoothDeviceListAdapter
import io.wellanor.modulo.viewmodel.list.BleDeviceViewModel
import javax.inject.Inject

class BluetoothDeviceListViewModel @Inject constructor(
    private val manager: BleController,
    private val scanner: BleScanner
) : ViewModel() {
    val scanning = BehaviorSubject.createDefault<Boolean>(false)
    val list = BehaviorSubject.createDefault<List<BluetoothDeviceListAdapter.ListEntry>>(ArrayList())
    val errors = PublishSubject.create<Throwable>()

    /**
     * Deduplicates scan results by BleDevice equality while keeping discovery order; when add
     * returns false the device is already listed, so no new list is emitted.
     */
    private val devices = LinkedHashSet<BleDevice>()

    private val disposables = CompositeDisposable()
    private var connectionDisposable: Disposable? = null
    private var scanDisposable: Disposable? = null
    /**
     * Written only from the active connection's state stream and cleared when the controller
     * reports Idle, so non-null means the controller has an active connection.
     */
    private var activeDeviceState: Pair<BleDevice, BleConnectionState>? = null

    init {
        // Active starts observing that connection's state; Idle tears the observation down and
        // removes the active row.
        manager.status
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                disposables.add(subscribe { status ->
                    when (status) {
                        is BleStatus.Active -> observeConnectionChanges(status.connection)
                        is BleStatus.Idle -> stopObservingConnectionChanges()
                    }
                })
            }
    }

    override fun onCleared() {
        super.onCleared()

        // The scan and connection subscriptions are kept outside the composite, so each has to be
        // disposed separately here.
        connectionDisposable?.dispose()
        scanDisposable?.dispose()
        disposables.clear()
    }

    //region make requests
    fun requestScan() {
        if (scanning.value == true) {
            return
        }

        // Clearing and publishing before the scan starts drops earlier results, leaving only the
        // option, header and any active device.
        devices.clear()
        list.onNext(generateDeviceList())
        scanDisposable = (scanner
            .fetchBluetoothLeDevices()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { scanning.onNext(true) }
            .doOnComplete { scanning.onNext(false) }
            .doOnError { scanning.onNext(false) }
            .subscribe(
                { device ->
                    if (devices.add(device)) {
                        list.onNext(generateDeviceList())
                    }
                },
                {
                    errors.onNext(it)
                    scanning.onNext(false)
                }
            ))
    }

    fun requestStopScan() {
        scanDisposable?.dispose()
        // Disposing fires neither doOnComplete nor doOnError, so scanning must be reset by hand.
        scanning.onNext(false)
    }

    /**
     * With an active device this disconnects first and reconnects only if another device was
     * tapped, so tapping the active one just disconnects; the Elvis branch runs only when nothing
     * is active, because the let block yields Unit.
     */
    fun toggleDeviceConnection(device: BleDevice) = activeDeviceState?.let {
        manager.disconnect()
        if (it.first != device) {
            connect(device)
        }
    } ?: connect(device)
    //endregion

    //region make connections
    private fun connect(device: BleDevice) {
        manager.connect(device)
    }
    //endregion

    //region observe changes
    private fun observeConnectionChanges(connection: BleConnection) {
        // combineLatest pairs the fixed device with every state emission, so each state change
        // rebuilds the list with the new state on the active row.
        connectionDisposable =
            Observable
                .combineLatest(
                    Observable.just(connection.device),
                    connection.state,
                    BiFunction { deviceModel: BleDevice, state: BleConnectionState -> deviceModel to state }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pair ->
                    activeDeviceState = pair
                    list.onNext(generateDeviceList())
                }
    }

    private fun stopObservingConnectionChanges() {
        connectionDisposable?.dispose()
        connectionDisposable = null

        // Clearing the pair before regenerating puts the formerly active device back among the
        // inactive ones if the scan found it.
        activeDeviceState = null
        list.onNext(generateDeviceList())
    }

    private fun generateDeviceList(): MutableList<BluetoothDeviceListAdapter.ListEntry> {
        val option = BluetoothDeviceListAdapter.ListEntry.Option
        val header = BluetoothDeviceListAdapter.ListEntry.Header
        val activeDevice = activeDeviceState?.let { BluetoothDeviceListAdapter.ListEntry.ActiveDevice(BleDeviceViewModel(it.first), it.second) }
        // Drops the scanned entry whose underlying device matches the active one, so a connected
        // device is not shown twice.
        val inactiveDevices = devices
            .filter { device -> device.device != activeDevice?.model?.device?.device }
            .sortedBy { device -> device.device.name }
            .map { device -> BluetoothDeviceListAdapter.ListEntry.InactiveDevice(BleDeviceViewModel(device)) }

        // Order is fixed: option, header, the active device if any, then the rest sorted by name;
        // e.g. three scanned devices with one connected give five entries.
        return mutableListOf<BluetoothDeviceListAdapter.ListEntry>(option, header).apply {
            activeDevice?.let { add(it) }
            addAll(inactiveDevices)
        }
    }
    //endregion
}
