/*
 * Supplies a NetworkManager by handing a ConnectivityManager from its provider to
 * AppManagerModule's provideNetworkManager. Construction and create() only store the module and
 * provider, so nothing is resolved until get() runs.
 */
package io.wellanor.modulo.di.module;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.NetworkManager;

import javax.inject.Provider;

public final class AppManagerModule_ProvideNetworkManagerFactory implements Factory<NetworkManager> {
  private final AppManagerModule module;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  public AppManagerModule_ProvideNetworkManagerFactory(AppManagerModule module,
      Provider<ConnectivityManager> connectivityManagerProvider) {
    this.module = module;
    this.connectivityManagerProvider = connectivityManagerProvider;
  }

  @Override
  public NetworkManager get() {
    // Pulls the ConnectivityManager on every call and caches nothing, so whether the same
    // NetworkManager comes back depends on how the surrounding binding is scoped.
    return provideNetworkManager(module, connectivityManagerProvider.get());
  }

  public static AppManagerModule_ProvideNetworkManagerFactory create(AppManagerModule module,
      Provider<ConnectivityManager> connectivityManagerProvider) {
    return new AppManagerModule_ProvideNetworkManagerFactory(module, connectivityManagerProvider);
  }

  public static NetworkManager provideNetworkManager(AppManagerModule instance,
      ConnectivityManager connectivityManager) {
    // If the module returns null, this throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideNetworkManager(connectivityManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
