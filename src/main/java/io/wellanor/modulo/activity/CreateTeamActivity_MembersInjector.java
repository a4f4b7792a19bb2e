package io.wellanor.modulo.activity;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateTeamActivity_MembersInjector implements MembersInjector<CreateTeamActivity> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public CreateTeamActivity_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<CreateTeamActivity> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new CreateTeamActivity_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(CreateTeamActivity instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(CreateTeamActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
