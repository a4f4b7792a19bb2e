/*
 * Fills four fields of PushToTalkReceiver, the BLE controller, the SCO manager, the sound manager
 * and the recorder manager, each from its own Provider. The constructor and create take the
 * providers in that same order and only store them. injectMembers asks every provider for a value
 * and assigns it straight to the matching field, so those fields must be non-private. The static
 * inject methods set a single field from a value the caller already holds, without touching any
 * provider.
 */
package io.wellanor.modulo.receivers;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.BleController;
import io.wellanor.modulo.managers.BluetoothSCOManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SoundManager;

import javax.inject.Provider;

public final class PushToTalkReceiver_MembersInjector implements MembersInjector<PushToTalkReceiver> {
  private final Provider<BleController> bleManagerProvider;

  private final Provider<BluetoothSCOManager> scoManagerProvider;

  private final Provider<SoundManager> soundManagerProvider;

  private final Provider<RecorderManager> recorderManagerProvider;

  public PushToTalkReceiver_MembersInjector(Provider<BleController> bleManagerProvider,
      Provider<BluetoothSCOManager> scoManagerProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<RecorderManager> recorderManagerProvider) {
    this.bleManagerProvider = bleManagerProvider;
    this.scoManagerProvider = scoManagerProvider;
    this.soundManagerProvider = soundManagerProvider;
    this.recorderManagerProvider = recorderManagerProvider;
  }

  public static MembersInjector<PushToTalkReceiver> create(
      Provider<BleController> bleManagerProvider,
      Provider<BluetoothSCOManager> scoManagerProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<RecorderManager> recorderManagerProvider) {
    return new PushToTalkReceiver_MembersInjector(bleManagerProvider, scoManagerProvider, soundManagerProvider, recorderManagerProvider);
  }

  @Override
  public void injectMembers(PushToTalkReceiver instance) {
    // Fields are set in a fixed order, BLE, SCO, sound, recorder; if a provider throws, the fields
    // after it stay unset.
    injectBleManager(instance, bleManagerProvider.get());
    injectScoManager(instance, scoManagerProvider.get());
    injectSoundManager(instance, soundManagerProvider.get());
    injectRecorderManager(instance, recorderManagerProvider.get());
  }

  public static void injectBleManager(PushToTalkReceiver instance, BleController bleManager) {
    instance.bleManager = bleManager;
  }

  public static void injectScoManager(PushToTalkReceiver instance, BluetoothSCOManager scoManager) {
    instance.scoManager = scoManager;
  }

  public static void injectSoundManager(PushToTalkReceiver instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }

  public static void injectRecorderManager(PushToTalkReceiver instance,
      RecorderManager recorderManager) {
    instance.recorderManager = recorderManager;
  }
}
