/*
 * Fills the receiver's dispatcher field: the injector keeps a single Provider, and each
 * injectMembers call takes one value from it with get() and assigns it directly, so the field must
 * be non-private.
 */
package io.wellanor.modulo.receivers;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.dispatchers.SonimButtonDispatcher;

import javax.inject.Provider;

public final class SonimButtonReceiver_MembersInjector implements MembersInjector<SonimButtonReceiver> {
  private final Provider<SonimButtonDispatcher> dispatcherProvider;

  public SonimButtonReceiver_MembersInjector(Provider<SonimButtonDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<SonimButtonReceiver> create(
      Provider<SonimButtonDispatcher> dispatcherProvider) {
    return new SonimButtonReceiver_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(SonimButtonReceiver instance) {
    injectDispatcher(instance, dispatcherProvider.get());
  }

  /**
   * Sets the field from a dispatcher the caller already holds, without any provider.
   */
  public static void injectDispatcher(SonimButtonReceiver instance,
      SonimButtonDispatcher dispatcher) {
    instance.dispatcher = dispatcher;
  }
}
