/*
 * Gives a ResetPasswordFragment its ViewModelProvider.Factory for Dagger. injectMembers takes one
 * factory from the provider per call and passes it to the static injectFactory, which assigns the
 * fragment's factory field directly; a caller that already holds a factory can use injectFactory
 * alone and skip the provider.
 */
package io.wellanor.modulo.fragment.auth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetPasswordFragment_MembersInjector implements MembersInjector<ResetPasswordFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ResetPasswordFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<ResetPasswordFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new ResetPasswordFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(ResetPasswordFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(ResetPasswordFragment instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
