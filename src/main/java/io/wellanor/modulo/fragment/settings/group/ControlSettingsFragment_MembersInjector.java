package io.wellanor.modulo.fragment.settings.group;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.BleController;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class ControlSettingsFragment_MembersInjector implements MembersInjector<ControlSettingsFragment> {
  private final Provider<BleController> bluetoothManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  public ControlSettingsFragment_MembersInjector(Provider<BleController> bluetoothManagerProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<ControlSettingsFragment> create(
      Provider<BleController> bluetoothManagerProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    return new ControlSettingsFragment_MembersInjector(bluetoothManagerProvider, settingsManagerProvider);
  }

  @Override
  public void injectMembers(ControlSettingsFragment instance) {
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static void injectBluetoothManager(ControlSettingsFragment instance,
      BleController bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }

  public static void injectSettingsManager(ControlSettingsFragment instance,
      SettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
