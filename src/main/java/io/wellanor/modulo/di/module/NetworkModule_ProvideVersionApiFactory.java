/*
 * Builds the VersionApi dependency on demand: get() pulls a base URL, an HTTP client and a Gson
 * converter from their providers and passes them to NetworkModule.provideVersionApi, rejecting a
 * null result.
 */
package io.wellanor.modulo.di.module;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.network.VersionApi;

import javax.inject.Provider;

import retrofit.GsonConverterFactory;

public final class NetworkModule_ProvideVersionApiFactory implements Factory<VersionApi> {
  private final NetworkModule module;

  /**
   * Providers are held instead of values, so each dependency is resolved only when get() runs, not
   * when the factory is built.
   */
  private final Provider<String> baseUrlProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<GsonConverterFactory> converterProvider;

  public NetworkModule_ProvideVersionApiFactory(NetworkModule module,
      Provider<String> baseUrlProvider, Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> converterProvider) {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  @Override
  public VersionApi get() {
    // Nothing is cached here: every call invokes the three providers in order (base URL, then
    // client, then converter) and runs the module method again.
    return provideVersionApi(module, baseUrlProvider.get(), clientProvider.get(), converterProvider.get());
  }

  public static NetworkModule_ProvideVersionApiFactory create(NetworkModule module,
      Provider<String> baseUrlProvider, Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> converterProvider) {
    return new NetworkModule_ProvideVersionApiFactory(module, baseUrlProvider, clientProvider, converterProvider);
  }

  public static VersionApi provideVersionApi(NetworkModule instance, String baseUrl,
      OkHttpClient client, GsonConverterFactory converter) {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null, so callers never receive a null VersionApi.
    return Preconditions.checkNotNull(instance.provideVersionApi(baseUrl, client, converter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
