package io.wellanor.modulo.di.module;

import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.BleScanner;

import javax.inject.Provider;

public final class AppBluetoothModule_ProvieBleScannerFactory implements Factory<BleScanner> {
  private final AppBluetoothModule module;

  private final Provider<BluetoothManager> managerProvider;

  public AppBluetoothModule_ProvieBleScannerFactory(AppBluetoothModule module,
      Provider<BluetoothManager> managerProvider) {
    this.module = module;
    this.managerProvider = managerProvider;
  }

  @Override
  public BleScanner get() {
    return provieBleScanner(module, managerProvider.get());
  }

  public static AppBluetoothModule_ProvieBleScannerFactory create(AppBluetoothModule module,
      Provider<BluetoothManager> managerProvider) {
    return new AppBluetoothModule_ProvieBleScannerFactory(module, managerProvider);
  }

  public static BleScanner provieBleScanner(AppBluetoothModule instance, BluetoothManager manager) {
    return Preconditions.checkNotNull(instance.provieBleScanner(manager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
