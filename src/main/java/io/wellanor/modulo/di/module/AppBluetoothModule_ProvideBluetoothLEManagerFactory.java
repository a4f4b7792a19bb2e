package io.wellanor.modulo.di.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.BleController;
import io.wellanor.modulo.managers.BleScanner;
import io.wellanor.modulo.managers.BluetoothSCOManager;
import io.wellanor.modulo.managers.dispatchers.BleButtonDispatcher;

import javax.inject.Provider;

public final class AppBluetoothModule_ProvideBluetoothLEManagerFactory implements Factory<BleController> {
  private final AppBluetoothModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<BluetoothSCOManager> bluetoothSCOManagerProvider;

  private final Provider<BleButtonDispatcher> dispatcherProvider;

  private final Provider<BleScanner> scannerProvider;

  public AppBluetoothModule_ProvideBluetoothLEManagerFactory(AppBluetoothModule module,
      Provider<Application> applicationProvider,
      Provider<BluetoothSCOManager> bluetoothSCOManagerProvider,
      Provider<BleButtonDispatcher> dispatcherProvider, Provider<BleScanner> scannerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.bluetoothSCOManagerProvider = bluetoothSCOManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.scannerProvider = scannerProvider;
  }

  @Override
  public BleController get() {
    return provideBluetoothLEManager(module, applicationProvider.get(), bluetoothSCOManagerProvider.get(), dispatcherProvider.get(), scannerProvider.get());
  }

  public static AppBluetoothModule_ProvideBluetoothLEManagerFactory create(
      AppBluetoothModule module, Provider<Application> applicationProvider,
      Provider<BluetoothSCOManager> bluetoothSCOManagerProvider,
      Provider<BleButtonDispatcher> dispatcherProvider, Provider<BleScanner> scannerProvider) {
    return new AppBluetoothModule_ProvideBluetoothLEManagerFactory(module, applicationProvider, bluetoothSCOManagerProvider, dispatcherProvider, scannerProvider);
  }

  public static BleController provideBluetoothLEManager(AppBluetoothModule instance,
      Application application, BluetoothSCOManager bluetoothSCOManager,
      BleButtonDispatcher dispatcher, BleScanner scanner) {
    return Preconditions.checkNotNull(instance.provideBluetoothLEManager(application, bluetoothSCOManager, dispatcher, scanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
