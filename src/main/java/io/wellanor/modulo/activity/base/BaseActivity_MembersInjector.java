/*
 * Fills BaseActivity's two @Inject fields: injectMembers takes a RecorderManager and a
 * SettingsManager from its providers and assigns them directly to the package-visible fields. The
 * static inject methods let each field be set on its own.
 */
package io.wellanor.modulo.activity.base;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<RecorderManager> mRecorderManagerProvider;

  private final Provider<SettingsManager> mSettingsProvider;

  public BaseActivity_MembersInjector(Provider<RecorderManager> mRecorderManagerProvider,
      Provider<SettingsManager> mSettingsProvider) {
    this.mRecorderManagerProvider = mRecorderManagerProvider;
    this.mSettingsProvider = mSettingsProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<RecorderManager> mRecorderManagerProvider,
      Provider<SettingsManager> mSettingsProvider) {
    return new BaseActivity_MembersInjector(mRecorderManagerProvider, mSettingsProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // get() is called on each injection; whether every activity gets the same instance depends on
    // how the provider is bound.
    injectMRecorderManager(instance, mRecorderManagerProvider.get());
    injectMSettings(instance, mSettingsProvider.get());
  }

  public static void injectMRecorderManager(BaseActivity instance,
      RecorderManager mRecorderManager) {
    instance.mRecorderManager = mRecorderManager;
  }

  public static void injectMSettings(BaseActivity instance, SettingsManager mSettings) {
    instance.mSettings = mSettings;
  }
}
