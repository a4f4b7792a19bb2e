/*
 * Injects a ViewModelProvider.Factory into a BluetoothDevicesActivity: create wraps a provider,
 * and each injectMembers call fetches a factory from that provider and hands it to injectFactory,
 * which assigns the activity's factory field.
 */
package io.wellanor.modulo.activity.bluetooth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BluetoothDevicesActivity_MembersInjector implements MembersInjector<BluetoothDevicesActivity> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BluetoothDevicesActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BluetoothDevicesActivity> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BluetoothDevicesActivity_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(BluetoothDevicesActivity instance) {
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Static, so a factory can be assigned directly without going through a provider.
   */
  public static void injectFactory(BluetoothDevicesActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
