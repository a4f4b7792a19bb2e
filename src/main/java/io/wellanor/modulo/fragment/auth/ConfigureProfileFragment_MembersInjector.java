/*
 * Fills a ConfigureProfileFragment's factory field. injectMembers pulls a factory from the held
 * Provider and passes it to the static injectFactory, which callers may also use with a factory
 * they already have.
 */
package io.wellanor.modulo.fragment.auth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigureProfileFragment_MembersInjector implements MembersInjector<ConfigureProfileFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ConfigureProfileFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<ConfigureProfileFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new ConfigureProfileFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(ConfigureProfileFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(ConfigureProfileFragment instance,
      ViewModelProvider.Factory factory) {
    // This is a direct field write from the same package, so the fragment's factory field must not
    // be private.
    instance.factory = factory;
  }
}
