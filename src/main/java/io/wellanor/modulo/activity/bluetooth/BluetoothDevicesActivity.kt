/*
 * Lists nearby Bluetooth LE devices and connects or disconnects one when it is tapped. onCreate
 * checks that the device has LE support and an adapter, then builds the view model from the
 * injected factory and subscribes to its list, scanning and error streams on the main thread.
 * Scanning starts in onStart and stops in onStop. startScanning first asks for Bluetooth to be
 * turned on and then for permissions, and both result callbacks call it again, so the scan begins
 * once both are in place. The subscriptions live in disposables until onDestroy clears them.
 */
package io.wellanor.modulo.activity.bluetooth

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.wellanor.modulo.R
import io.wellanor.modulo.model.bluetooth.BleDevice
import io.wellanor.modulo.view.adapter.BluetoothDeviceListAdapter
import io.wellanor.modulo.viewmodel.BluetoothDeviceListViewModel
import javax.inject.Inject

class BluetoothDevicesActivity
  : AppCompatActivity(),
    BluetoothDeviceListAdapter.Delegate
{

  // Read in onCreate, so injection must have run by then.
  @Inject lateinit var factory: ViewModelProvider.Factory

  private val adapter = BluetoothDeviceListAdapter()
  private val disposables = CompositeDisposable()

  private lateinit var viewModel: BluetoothDeviceListViewModel
  private lateinit var recycler: RecyclerView

  override fun onCreate(savedInstanceState: Bundle?) {
    // Called before super.onCreate so the factory is set before the view model is built below.
    AndroidInjection.inject(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_bluetooth_devices)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true)
    }
    // Finishing inside onCreate makes the system skip onStart and onStop, so the scan calls never
    // touch the view model and recycler, which stay uninitialised on this path.
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      Toast.makeText(this, "This device does not support Bluetooth LE", LENGTH_LONG).show()
      finish()
      return
    }
    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    if (bluetoothManager.adapter == null) {
      Toast.makeText(this, "This device does not support Bluetooth", LENGTH_LONG).show()
      finish()
      return
    }
    this.viewModel = ViewModelProvider(this, factory).get(BluetoothDeviceListViewModel::class.java)
    this.adapter.delegate = this
    this.recycler = findViewById(R.id.rv_devices)
    this.recycler.adapter = adapter
    initializeObservables()
  }

  override fun onStart() {
    super.onStart()
    startScanning()
  }

  override fun onStop() {
    super.onStop()
    stopScanning()
  }

  override fun onDestroy() {
    // On the early-finish paths nothing was added, so clearing is a no-op.
    disposables.clear()
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      REQUEST_ENABLE_BT -> {
        when (resultCode) {
          // Only RESULT_OK retries; a refusal leaves scanning off until the next onStart.
          RESULT_OK -> { startScanning() }
        }
      }
    }
  }

  override fun onRequestPermissionsResult(
          requestCode: Int,
          permissions: Array<out String>,
          grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      REQUEST_BT_PERMISSIONS -> {
        // Only the first result is checked, which is ACCESS_COARSE_LOCATION by the order of
        // BLE_PERMISSIONS; startScanning rechecks all three.
        if (grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
          startScanning()
        }
      }
    }
  }

  // Results are delivered on the main thread because the adapter and toasts touch views.
  private fun initializeObservables() {
    disposables.add(
        viewModel
            .list
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              adapter.notifyDeviceListChanged(it)
            }
    )
    disposables.add(
        viewModel
            .scanning
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              adapter.notifyScanning(it)
            }
    )
    disposables.add(
        viewModel
            .errors
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              Toast.makeText(this, R.string.bt_scan_error, LENGTH_LONG).show()
            }
    )
  }

  // Example: with Bluetooth off and no permissions, the first call asks to enable Bluetooth,
  // RESULT_OK calls back in and requests permissions, and a grant finally reaches requestScan.
  private fun startScanning() {
    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    if (!bluetoothManager.adapter.isEnabled) {
      val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
      startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    } else {
      if (!checkPermissions()) {
        requestPermissions()
      } else {
        this.viewModel.requestScan()
      }
    }
  }

  // Called on every onStop, whether or not a scan started.
  private fun stopScanning() {
    this.viewModel.requestStopScan()
  }

  override fun onSupportedDevicesSelected() {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/devices"))
    startActivity(intent)
  }

  override fun onDeviceSelected(device: BleDevice) {
    // The view model decides whether a tap connects or disconnects.
    this.viewModel.toggleDeviceConnection(device)
  }

  private fun checkPermissions() : Boolean {
    // All three must be granted; one missing permission triggers a new request for the whole set.
    return ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, BLUETOOTH) == PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, BLUETOOTH_ADMIN) == PERMISSION_GRANTED
  }

  private fun requestPermissions() {
    ActivityCompat.requestPermissions(this, BLE_PERMISSIONS, REQUEST_BT_PERMISSIONS)
  }

  companion object {
    /**
     * These codes tell the two result callbacks which request is answering.
     */
    private const val REQUEST_ENABLE_BT = 1000
    private const val REQUEST_BT_PERMISSIONS = 1001

    private val BLE_PERMISSIONS = arrayOf(
      ACCESS_COARSE_LOCATION,
      BLUETOOTH,
      BLUETOOTH_ADMIN
    )
  }
}
