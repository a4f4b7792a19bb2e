/*
 * Sets the fragment's mViewModelFactory field from a Provider, calling get on the provider each
 * time injectMembers runs. create wraps a provider in a new injector. The static
 * injectMViewModelFactory does the actual field write, so callers that already hold a factory can
 * use it directly.
 */
package io.wellanor.modulo.fragment.nav;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final Provider<ViewModelProvider.Factory> mViewModelFactoryProvider;

  public NavigationDrawerFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> mViewModelFactoryProvider) {
    this.mViewModelFactoryProvider = mViewModelFactoryProvider;
  }

  public static MembersInjector<NavigationDrawerFragment> create(
      Provider<ViewModelProvider.Factory> mViewModelFactoryProvider) {
    return new NavigationDrawerFragment_MembersInjector(mViewModelFactoryProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    injectMViewModelFactory(instance, mViewModelFactoryProvider.get());
  }

  public static void injectMViewModelFactory(NavigationDrawerFragment instance,
      ViewModelProvider.Factory mViewModelFactory) {
    instance.mViewModelFactory = mViewModelFactory;
  }
}
