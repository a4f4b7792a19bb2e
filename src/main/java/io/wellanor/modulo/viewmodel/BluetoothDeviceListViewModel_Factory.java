/*
 * Builds a BluetoothDeviceListViewModel from a BleController and a BleScanner. get() asks both
 * providers for a value on every call and passes them to newInstance, so each call yields a new
 * view model. create only wraps the providers, and newInstance builds directly from instances
 * already in hand.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.managers.BleController;
import io.wellanor.modulo.managers.BleScanner;

import javax.inject.Provider;

public final class BluetoothDeviceListViewModel_Factory implements Factory<BluetoothDeviceListViewModel> {
  private final Provider<BleController> managerProvider;

  private final Provider<BleScanner> scannerProvider;

  public BluetoothDeviceListViewModel_Factory(Provider<BleController> managerProvider,
      Provider<BleScanner> scannerProvider) {
    this.managerProvider = managerProvider;
    this.scannerProvider = scannerProvider;
  }

  @Override
  public BluetoothDeviceListViewModel get() {
    // Providers are queried in argument order, controller first.
    return newInstance(managerProvider.get(), scannerProvider.get());
  }

  public static BluetoothDeviceListViewModel_Factory create(
      Provider<BleController> managerProvider, Provider<BleScanner> scannerProvider) {
    return new BluetoothDeviceListViewModel_Factory(managerProvider, scannerProvider);
  }

  public static BluetoothDeviceListViewModel newInstance(BleController manager, BleScanner scanner) {
    return new BluetoothDeviceListViewModel(manager, scanner);
  }
}
