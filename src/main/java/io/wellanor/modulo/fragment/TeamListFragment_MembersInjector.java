/*
 * Puts a ViewModelProvider.Factory into a TeamListFragment's factory field. This happens either
 * through injectMembers, which asks the stored Provider for a value on each call, or directly
 * through the static injectFactory.
 */
package io.wellanor.modulo.fragment;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamListFragment_MembersInjector implements MembersInjector<TeamListFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public TeamListFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<TeamListFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new TeamListFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(TeamListFragment instance) {
    // Each injection calls get again, so the fragment receives whatever instance the provider
    // hands out at that moment.
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(TeamListFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
