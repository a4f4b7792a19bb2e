/*
 * Fills MessageBarFragment's public mFactory field. injectMembers asks the provider for a factory
 * on each call and assigns it through injectMFactory, which can also be called directly with a
 * given factory. create is a static shorthand for the constructor.
 */
package io.wellanor.modulo.fragment.misc;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageBarFragment_MembersInjector implements MembersInjector<MessageBarFragment> {
  private final Provider<ViewModelProvider.Factory> mFactoryProvider;

  public MessageBarFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> mFactoryProvider) {
    this.mFactoryProvider = mFactoryProvider;
  }

  public static MembersInjector<MessageBarFragment> create(
      Provider<ViewModelProvider.Factory> mFactoryProvider) {
    return new MessageBarFragment_MembersInjector(mFactoryProvider);
  }

  @Override
  public void injectMembers(MessageBarFragment instance) {
    injectMFactory(instance, mFactoryProvider.get());
  }

  public static void injectMFactory(MessageBarFragment instance,
      ViewModelProvider.Factory mFactory) {
    instance.mFactory = mFactory;
  }
}
