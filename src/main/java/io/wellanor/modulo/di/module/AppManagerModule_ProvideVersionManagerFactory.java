/*
 * Supplies a VersionSupportManager by giving a VersionApi from its provider to AppManagerModule's
 * provideVersionManager. The constructor and create() only store references. get() resolves the
 * API and delegates to the static method, which refuses a null result.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.VersionSupportManager;
import io.wellanor.modulo.network.VersionApi;

import javax.inject.Provider;

public final class AppManagerModule_ProvideVersionManagerFactory implements Factory<VersionSupportManager> {
  private final AppManagerModule module;

  private final Provider<VersionApi> apiProvider;

  public AppManagerModule_ProvideVersionManagerFactory(AppManagerModule module,
      Provider<VersionApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public VersionSupportManager get() {
    // The VersionApi is requested on each call, and this factory keeps no copy of it or of the
    // manager.
    return provideVersionManager(module, apiProvider.get());
  }

  public static AppManagerModule_ProvideVersionManagerFactory create(AppManagerModule module,
      Provider<VersionApi> apiProvider) {
    return new AppManagerModule_ProvideVersionManagerFactory(module, apiProvider);
  }

  public static VersionSupportManager provideVersionManager(AppManagerModule instance,
      VersionApi api) {
    // A null result leads to a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideVersionManager(api),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
