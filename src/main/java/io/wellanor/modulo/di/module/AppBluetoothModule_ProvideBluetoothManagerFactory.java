package io.wellanor.modulo.di.module;

import android.app.Application;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppBluetoothModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final AppBluetoothModule module;

  private final Provider<Application> applicationProvider;

  public AppBluetoothModule_ProvideBluetoothManagerFactory(AppBluetoothModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BluetoothManager get() {
    return provideBluetoothManager(module, applicationProvider.get());
  }

  public static AppBluetoothModule_ProvideBluetoothManagerFactory create(AppBluetoothModule module,
      Provider<Application> applicationProvider) {
    return new AppBluetoothModule_ProvideBluetoothManagerFactory(module, applicationProvider);
  }

  public static BluetoothManager provideBluetoothManager(AppBluetoothModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideBluetoothManager(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
