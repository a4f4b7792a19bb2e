/*
 * Implements Dagger's MembersInjector for MessagesFragment with one Provider per dependency. When
 * injectMembers runs, it asks each Provider for a value and assigns it to the fragment's sound,
 * network and recorder fields, in that order. The static inject methods set a single field
 * directly, and create is a factory that takes the same three providers as the constructor.
 */
package io.wellanor.modulo.fragment.channel;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.NetworkManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SoundManager;

import javax.inject.Provider;

public final class MessagesFragment_MembersInjector implements MembersInjector<MessagesFragment> {
  private final Provider<SoundManager> mSoundManagerProvider;

  private final Provider<NetworkManager> mNetworkManagerProvider;

  private final Provider<RecorderManager> mRecorderProvider;

  public MessagesFragment_MembersInjector(
      Provider<SoundManager> mSoundManagerProvider,
      Provider<NetworkManager> mNetworkManagerProvider,
      Provider<RecorderManager> mRecorderProvider) {
    this.mSoundManagerProvider = mSoundManagerProvider;
    this.mNetworkManagerProvider = mNetworkManagerProvider;
    this.mRecorderProvider = mRecorderProvider;
  }

  public static MembersInjector<MessagesFragment> create(
      Provider<SoundManager> mSoundManagerProvider,
      Provider<NetworkManager> mNetworkManagerProvider,
      Provider<RecorderManager> mRecorderProvider) {
    return new MessagesFragment_MembersInjector(
        mSoundManagerProvider, mNetworkManagerProvider, mRecorderProvider);
  }

  @Override
  public void injectMembers(MessagesFragment instance) {
    // Values are taken from the providers at injection time, not when the injector is built. The
    // fields are written directly, so they must stay visible from this package.
    injectMSoundManager(instance, mSoundManagerProvider.get());
    injectMNetworkManager(instance, mNetworkManagerProvider.get());
    injectMRecorder(instance, mRecorderProvider.get());
  }

  public static void injectMSoundManager(MessagesFragment instance, SoundManager mSoundManager) {
    instance.mSoundManager = mSoundManager;
  }

  public static void injectMNetworkManager(MessagesFragment instance, NetworkManager mNetworkManager) {
    instance.mNetworkManager = mNetworkManager;
  }

  public static void injectMRecorder(MessagesFragment instance, RecorderManager mRecorder) {
    instance.mRecorder = mRecorder;
  }
}
