/*
 * Supplies HeadsetReceiver with its sound manager: the injector keeps one Provider, and each
 * injectMembers call takes a value from it with get() and writes it straight into the receiver's
 * field, which therefore cannot be private.
 */
package io.wellanor.modulo.receivers;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SoundManager;

import javax.inject.Provider;

public final class HeadsetReceiver_MembersInjector implements MembersInjector<HeadsetReceiver> {
  private final Provider<SoundManager> mSoundManagerProvider;

  public HeadsetReceiver_MembersInjector(Provider<SoundManager> mSoundManagerProvider) {
    this.mSoundManagerProvider = mSoundManagerProvider;
  }

  public static MembersInjector<HeadsetReceiver> create(
      Provider<SoundManager> mSoundManagerProvider) {
    return new HeadsetReceiver_MembersInjector(mSoundManagerProvider);
  }

  @Override
  public void injectMembers(HeadsetReceiver instance) {
    injectMSoundManager(instance, mSoundManagerProvider.get());
  }

  /**
   * Static, so a caller already holding a SoundManager can set the field without any provider.
   */
  public static void injectMSoundManager(HeadsetReceiver instance, SoundManager mSoundManager) {
    instance.mSoundManager = mSoundManager;
  }
}
