/*
 * Fills MediaButtonReceiver's dispatcher field: the injector keeps one Provider, and each
 * injectMembers call takes a value from it with get() and assigns it directly to the receiver, so
 * the field must stay non-private. The static injectMMediaButtonDispatcher lets a caller that
 * already holds a dispatcher set it without a provider.
 */
package io.wellanor.modulo.receivers;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.dispatchers.MediaButtonDispatcher;

import javax.inject.Provider;

public final class MediaButtonReceiver_MembersInjector implements MembersInjector<MediaButtonReceiver> {
  private final Provider<MediaButtonDispatcher> mMediaButtonDispatcherProvider;

  public MediaButtonReceiver_MembersInjector(
      Provider<MediaButtonDispatcher> mMediaButtonDispatcherProvider) {
    this.mMediaButtonDispatcherProvider = mMediaButtonDispatcherProvider;
  }

  public static MembersInjector<MediaButtonReceiver> create(
      Provider<MediaButtonDispatcher> mMediaButtonDispatcherProvider) {
    return new MediaButtonReceiver_MembersInjector(mMediaButtonDispatcherProvider);
  }

  @Override
  public void injectMembers(MediaButtonReceiver instance) {
    injectMMediaButtonDispatcher(instance, mMediaButtonDispatcherProvider.get());
  }

  public static void injectMMediaButtonDispatcher(MediaButtonReceiver instance,
      MediaButtonDispatcher mMediaButtonDispatcher) {
    instance.mMediaButtonDispatcher = mMediaButtonDispatcher;
  }
}
