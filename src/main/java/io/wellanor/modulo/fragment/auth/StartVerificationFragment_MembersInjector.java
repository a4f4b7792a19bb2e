/*
 * Injects a StartVerificationFragment's ViewModelProvider.Factory using Dagger. create and the
 * constructor only keep the provider; the factory is fetched when injectMembers runs, once per
 * fragment instance passed in, and injectFactory then stores it straight into the fragment's
 * factory field, which therefore has at least package access.
 */
package io.wellanor.modulo.fragment.auth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartVerificationFragment_MembersInjector implements MembersInjector<StartVerificationFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public StartVerificationFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<StartVerificationFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new StartVerificationFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(StartVerificationFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(StartVerificationFragment instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
