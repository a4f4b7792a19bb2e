package io.wellanor.modulo.activity.entity;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.wellanor.modulo.activity.base.BaseActivity_MembersInjector;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class CreateEntityActivity_MembersInjector implements MembersInjector<CreateEntityActivity> {
  private final Provider<RecorderManager> mRecorderManagerProvider;

  private final Provider<SettingsManager> mSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public CreateEntityActivity_MembersInjector(Provider<RecorderManager> mRecorderManagerProvider,
      Provider<SettingsManager> mSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.mRecorderManagerProvider = mRecorderManagerProvider;
    this.mSettingsProvider = mSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<CreateEntityActivity> create(
      Provider<RecorderManager> mRecorderManagerProvider,
      Provider<SettingsManager> mSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new CreateEntityActivity_MembersInjector(mRecorderManagerProvider, mSettingsProvider, factoryProvider);
  }

  @Override
  public void injectMembers(CreateEntityActivity instance) {
    BaseActivity_MembersInjector.injectMRecorderManager(instance, mRecorderManagerProvider.get());
    BaseActivity_MembersInjector.injectMSettings(instance, mSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(CreateEntityActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
