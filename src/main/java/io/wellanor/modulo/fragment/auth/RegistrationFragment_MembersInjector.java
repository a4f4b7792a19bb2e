/*
 * Supplies a RegistrationFragment with its ViewModelProvider.Factory through Dagger. injectMembers
 * draws a factory from the provider on each call and hands it to the static injectFactory, which
 * writes the fragment's factory field directly, so that field cannot be private.
 */
package io.wellanor.modulo.fragment.auth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationFragment_MembersInjector implements MembersInjector<RegistrationFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public RegistrationFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<RegistrationFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new RegistrationFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(RegistrationFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(RegistrationFragment instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
