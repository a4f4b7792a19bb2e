/*
 * Supplies a ContactInvitationFragment with its ViewModelProvider.Factory. injectMembers fetches
 * one from the Provider given at construction and hands it to injectFactory, which writes the
 * fragment's factory field.
 */
package io.wellanor.modulo.fragment.auth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactInvitationFragment_MembersInjector implements MembersInjector<ContactInvitationFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ContactInvitationFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<ContactInvitationFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new ContactInvitationFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(ContactInvitationFragment instance) {
    // The provider is queried on every injection rather than once in the constructor, so each
    // fragment instance gets the provider's current value.
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(ContactInvitationFragment instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
