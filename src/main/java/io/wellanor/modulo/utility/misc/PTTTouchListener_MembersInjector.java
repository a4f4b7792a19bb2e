/*
 * Dagger members injector that sets PTTTouchListener's injected SettingsManager field from a
 * provider. injectMembers asks the provider for a value on each call. The static injectMSettings
 * writes the field directly, which works because this class is in the same package as
 * PTTTouchListener and the field is package-private.
 */
package io.wellanor.modulo.utility.misc;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PTTTouchListener_MembersInjector implements MembersInjector<PTTTouchListener> {
  private final Provider<SettingsManager> mSettingsProvider;

  public PTTTouchListener_MembersInjector(Provider<SettingsManager> mSettingsProvider) {
    this.mSettingsProvider = mSettingsProvider;
  }

  public static MembersInjector<PTTTouchListener> create(
      Provider<SettingsManager> mSettingsProvider) {
    return new PTTTouchListener_MembersInjector(mSettingsProvider);
  }

  @Override
  public void injectMembers(PTTTouchListener instance) {
    // The provider decides whether each call returns a new SettingsManager or a shared one.
    injectMSettings(instance, mSettingsProvider.get());
  }

  public static void injectMSettings(PTTTouchListener instance, SettingsManager mSettings) {
    instance.mSettings = mSettings;
  }
}
