/*
 * Fills three fields of an InitializationFragment: the ViewModelProvider.Factory, the
 * WellaNorClient and the VersionSupportManager. Each comes from its own Provider passed at
 * construction. injectMembers pulls one value from each Provider and writes it through a static
 * per-field method, and those methods can also be called individually with values the caller
 * already holds.
 */
package io.wellanor.modulo.fragment.auth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.VersionSupportManager;
import io.wellanor.wellanorSdk.WellaNorClient;

import javax.inject.Provider;

public final class InitializationFragment_MembersInjector implements MembersInjector<InitializationFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  private final Provider<WellaNorClient> clientProvider;

  private final Provider<VersionSupportManager> versionManagerProvider;

  public InitializationFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<WellaNorClient> clientProvider,
      Provider<VersionSupportManager> versionManagerProvider) {
    this.factoryProvider = factoryProvider;
    this.clientProvider = clientProvider;
    this.versionManagerProvider = versionManagerProvider;
  }

  public static MembersInjector<InitializationFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<WellaNorClient> clientProvider,
      Provider<VersionSupportManager> versionManagerProvider) {
    return new InitializationFragment_MembersInjector(factoryProvider, clientProvider, versionManagerProvider);
  }

  @Override
  public void injectMembers(InitializationFragment instance) {
    // The order is factory, client, then version manager. All three are set before injectMembers
    // returns, so the fragment can rely on every field only after the whole call completes.
    injectFactory(instance, factoryProvider.get());
    // Each get runs on every injection, so separate fragment instances may receive separate client
    // objects unless the provider returns a shared one.
    injectClient(instance, clientProvider.get());
    injectVersionManager(instance, versionManagerProvider.get());
  }

  public static void injectFactory(InitializationFragment instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }

  public static void injectClient(InitializationFragment instance, WellaNorClient client) {
    instance.client = client;
  }

  public static void injectVersionManager(InitializationFragment instance,
      VersionSupportManager versionManager) {
    // Direct field write from the same package, like the other two inject methods, so all three
    // fragment fields must be non-private.
    instance.versionManager = versionManager;
  }
}
