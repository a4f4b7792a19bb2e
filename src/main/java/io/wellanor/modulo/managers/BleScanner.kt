/*
 * Scans for Bluetooth LE peripherals that advertise one of the supported service UUIDs and pairs
 * each one with a matching device handler. fetchBluetoothLeDevices streams every distinct match,
 * and fetchBluetoothLeDevice resolves the first advertisement from one address. Each picks the
 * ScanCallback API on Lollipop and newer, or the older LeScanCallback API below it. Results from
 * either API go through processScanResult or processScanRecord and then fetchHandler.
 * singleScanDisposable is shared state: subscribing to a single-device lookup stores it, and
 * starting a full scan disposes it, so a full scan cancels any pending lookup.
 */
package io.wellanor.modulo.managers

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.ParcelUuid
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.wellanor.modulo.model.bluetooth.BleDevice
import io.wellanor.modulo.model.bluetooth.contract.BleDeviceHandler
import io.wellanor.modulo.model.bluetooth.device.AinaVoiceResponder
import io.wellanor.modulo.model.bluetooth.device.PrymeBluBth500
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class BleScanner(
    private val manager: BluetoothManager
) {

    /**
     * Set by doOnSubscribe in fetchBluetoothLeDevice. Each new subscription overwrites it, so only
     * the latest lookup can be cancelled from here.
     */
    private var singleScanDisposable: Disposable? = null

    /**
     * Builds a new handler instance on every call. It returns null for any UUID that is not listed
     * in supportedUuids.
     */
    fun fetchHandler(service: UUID): BleDeviceHandler? =
        when {
            service == AinaVoiceResponder.SERVICE_UUID -> AinaVoiceResponder()
            service == PrymeBluBth500.SERVICE_UUID -> PrymeBluBth500()
            else -> null
        }

    fun fetchBluetoothLeDevices(): Flowable<BleDevice> {
        // Cancels a pending single-device lookup before the full scan starts, which also stops
        // that lookup's scan.
        singleScanDisposable?.dispose()
        singleScanDisposable = null
        // The Flowable fails with UnsupportedOperationException when the adapter, or on Lollipop
        // and newer its LE scanner, is null.
        return fetchBluetoothLeDevicesCompat() ?: Flowable.error(UnsupportedOperationException())
    }

    private fun fetchBluetoothLeDevicesCompat(): Flowable<BleDevice>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.adapter?.bluetoothLeScanner?.let { fetchBluetoothLeDevicesCurrent(it) }
        } else {
            manager.adapter?.let { fetchBluetoothDevicesLegacy(it) }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun fetchBluetoothLeDevicesCurrent(scanner: BluetoothLeScanner): Flowable<BleDevice> {
        return Flowable.create({ emitter: FlowableEmitter<BleDevice> ->
            val callback = object : ScanCallback() {

                // The set is created once per subscription, because the callback is built inside
                // the create block. Deduplication therefore resets on each new subscribe.
                val identified = mutableSetOf<String>()

                override fun onScanResult(callbackType: Int, result: ScanResult?) {
                    super.onScanResult(callbackType, result)
                    emitDevice(processScanResult(result))
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                    super.onBatchScanResults(results)
                    // Results with no supported service map to null, and emitDevice drops those
                    // nulls.
                    results?.map { processScanResult(it) }
                        ?.forEach { emitDevice(it) }
                }

                override fun onScanFailed(errorCode: Int) {
                    super.onScanFailed(errorCode)
                    // An already-started scan is ignored so the stream stays open. Every other
                    // code ends the stream with an error.
                    when (errorCode) {
                        SCAN_FAILED_ALREADY_STARTED -> {
                        }
                        else -> emitter.onError(Exception("Scan Error"))
                    }
                }

                private fun emitDevice(device: BleDevice?) {
                    device?.takeUnless { identified.contains(it.device.address) }?.let {
                        identified.add(it.device.address)
                        emitter.onNext(it)
                    }
                }
            }

            // One filter is built per supported UUID, so the scanner reports devices that match
            // any one of them.
            val filters = supportedUuids.map {
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(it))
                    .build()
            }

            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()

            scanner.startScan(filters, settings, callback)

            // Disposing stops the scan. IllegalStateException from stopScan is caught, so disposal
            // never throws it.
            emitter.setDisposable(Disposables.fromRunnable {
                try {
                    scanner.stopScan(callback)
                } catch (ignored: IllegalStateException) {
                }
            })
        }, BackpressureStrategy.BUFFER)
    }

    private fun fetchBluetoothDevicesLegacy(adapter: BluetoothAdapter): Flowable<BleDevice> {
        return Flowable.create({ emitter: FlowableEmitter<BleDevice> ->
            val callback = object : BluetoothAdapter.LeScanCallback {

                // Holds MAC addresses that have already been emitted. A device that keeps
                // advertising is emitted only once per subscription.
                val identified = mutableSetOf<String>()

                override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
                    emitDevice(processScanRecord(device, scanRecord))
                }

                private fun emitDevice(device: BleDevice?) {
                    device?.takeUnless { identified.contains(it.device.address) }?.let {
                        identified.add(it.device.address)
                        emitter.onNext(it)
                    }
                }
            }

            // The legacy API filters by the same supported UUIDs, passed as an array.
            adapter.startLeScan(supportedUuids.toTypedArray(), callback)

            // BUFFER holds every device until downstream requests it. Deduplication keeps this
            // buffer to one entry per distinct address.
            emitter.setDisposable(Disposables.fromRunnable { adapter.stopLeScan(callback) })
        }, BackpressureStrategy.BUFFER)
    }

    fun fetchBluetoothLeDevice(address: String): Single<BleDevice> {
        // The Single has no timeout. It completes only when the address is seen, an error occurs,
        // or it is disposed.
        return fetchBluetoothLeDeviceCompat(address)
            ?.doOnSubscribe { singleScanDisposable = it }
            ?: Single.error(UnsupportedOperationException())
    }

    private fun fetchBluetoothLeDeviceCompat(address: String): Single<BleDevice>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.adapter?.bluetoothLeScanner?.let { fetchBluetoothLeDeviceCurrent(it, address) }
        } else {
            manager.adapter?.let { fetchBluetoothDeviceLegacy(it, address) }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun fetchBluetoothLeDeviceCurrent(
        scanner: BluetoothLeScanner,
        address: String
    ): Single<BleDevice> {
        return Single.create { emitter: SingleEmitter<BleDevice> ->
            val callback = object : ScanCallback() {

                override fun onScanResult(callbackType: Int, result: ScanResult?) {
                    super.onScanResult(callbackType, result)
                    // After onSuccess, the Single's emitter disposes its resource, which runs
                    // stopScan. Any later matches are ignored by the emitter.
                    processScanResult(result)
                        ?.takeIf { it.device.address == address }
                        ?.let { emitter.onSuccess(it) }
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                    super.onBatchScanResults(results)
                    // Elements can be null here, hence the null-safe address chain.
                    results?.map { processScanResult(it) }
                        ?.firstOrNull { it?.device?.address == address }
                        ?.let { emitter.onSuccess(it) }
                }

                override fun onScanFailed(errorCode: Int) {
                    super.onScanFailed(errorCode)
                    when (errorCode) {
                        SCAN_FAILED_ALREADY_STARTED -> {
                        }
                        else -> emitter.onError(Exception("Scan Error"))
                    }
                }
            }

            val filters = supportedUuids.map {
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(it))
                    .build()
            }

            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()

            scanner.startScan(filters, settings, callback)

            emitter.setDisposable(Disposables.fromRunnable {
                try {
                    scanner.stopScan(callback)
                } catch (ignored: IllegalStateException) {
                }
            })
        }
    }

    private fun fetchBluetoothDeviceLegacy(
        adapter: BluetoothAdapter,
        address: String
    ): Single<BleDevice> {
        return Single.create { emitter: SingleEmitter<BleDevice> ->
            val callback = object : BluetoothAdapter.LeScanCallback {

                override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
                    // The address is compared on the raw device, not on the built BleDevice. A
                    // match still needs a supported service to be non-null.
                    processScanRecord(device, scanRecord)
                        ?.takeIf { device?.address == address }
                        ?.let { emitter.onSuccess(it) }
                }
            }

            adapter.startLeScan(supportedUuids.toTypedArray(), callback)

            emitter.setDisposable(Disposables.fromRunnable { adapter.stopLeScan(callback) })
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun processScanResult(result: ScanResult?): BleDevice? {
        // Takes the first advertised UUID that has a handler. For example, if an advertisement
        // lists [unknown, AinaVoiceResponder.SERVICE_UUID], it yields a BleDevice with an
        // AinaVoiceResponder handler. A null record or UUID list gives null.
        return result?.scanRecord?.serviceUuids
            ?.map { fetchHandler(it.uuid) }?.firstOrNull { it != null }
            ?.let { BleDevice(result.device, it) }
    }

    internal fun processScanRecord(device: BluetoothDevice?, record: ByteArray?): BleDevice? {
        // The takeIf returns null early when device is null, so device!! on the next line is
        // reached only with a non-null device.
        return processScanRecordServices(record)
            ?.takeIf { device != null }?.map { fetchHandler(it) }?.firstOrNull { it != null }
            ?.let { BleDevice(device!!, it) }
    }

    // Walks the advertisement data structures and collects the 16-bit (types 0x02/0x03)
    // and 128-bit (types 0x06/0x07) service UUIDs they list.
    private fun processScanRecordServices(record: ByteArray?): List<UUID>? {
        // A null record yields null, not an empty list, so processScanRecord also returns null.
        record ?: return null
        val services = mutableListOf<UUID>()
        val buffer = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN)
        // Each structure is one length byte covering the type and data, one type byte, and then
        // the data.
        while (buffer.remaining() > 2) {
            // Masks the length to unsigned 0–255, so lengths above 127 are not read as negative.
            val length = buffer.get().toInt() and 0xFF
            // A zero length marks the end of significant data, or padding.
            if (length == 0) break
            // A truncated final structure ends parsing, and UUIDs collected so far are still
            // returned.
            if (length > buffer.remaining()) break
            val type = buffer.get().toInt()
            // Removes the type byte, so dataLength counts only the payload.
            var dataLength = length - 1
            when (type) {
                0x02, 0x03 -> while (dataLength >= 2) {
                    services.add(
                        UUID.fromString(
                            String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.short)
                        )
                    )
                    dataLength -= 2
                }
                0x06, 0x07 -> while (dataLength >= 16) {
                    // The 128-bit UUID is stored least-significant byte first, so the first
                    // little-endian long is the low half.
                    val lsb = buffer.long
                    val msb = buffer.long
                    services.add(UUID(msb, lsb))
                    dataLength -= 16
                }
            }
            // Skips what this structure has left unread. That covers an odd trailing byte, a
            // partial UUID, or the whole payload of an unrecognised type. For example, length 5
            // with type 0xFF skips 4 bytes.
            buffer.position(buffer.position() + dataLength)
        }
        // Returns an empty list when no service structures are found, which makes
        // processScanRecord return null.
        return services
    }

    companion object {

        /**
         * Used as the scan filter on both API paths. Any UUID added here also needs a case in
         * fetchHandler, otherwise its devices are found but mapped to null and dropped.
         */
        val supportedUuids = setOf(
            AinaVoiceResponder.SERVICE_UUID,
            PrymeBluBth500.SERVICE_UUID
        )
    }

}
