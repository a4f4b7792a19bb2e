/*
 * Fills the injectable fields of a ConversationActivity from three providers. Two supply the
 * recorder and settings fields declared in BaseActivity, which are set through
 * BaseActivity_MembersInjector, and the third supplies the activity's own recorder field. The two
 * recorder fields come from separate get calls, so whether they hold the same object depends on
 * how those providers are scoped.
 */
package io.wellanor.modulo.activity.channel;

import dagger.MembersInjector;

import io.wellanor.modulo.activity.base.BaseActivity_MembersInjector;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class ConversationActivity_MembersInjector implements MembersInjector<ConversationActivity> {
  private final Provider<RecorderManager> baseRecorderManagerProvider;

  private final Provider<SettingsManager> mSettingsProvider;

  private final Provider<RecorderManager> recorderManagerProvider;

  public ConversationActivity_MembersInjector(
      Provider<RecorderManager> baseRecorderManagerProvider,
      Provider<SettingsManager> mSettingsProvider,
      Provider<RecorderManager> recorderManagerProvider) {
    this.baseRecorderManagerProvider = baseRecorderManagerProvider;
    this.mSettingsProvider = mSettingsProvider;
    this.recorderManagerProvider = recorderManagerProvider;
  }

  public static MembersInjector<ConversationActivity> create(
      Provider<RecorderManager> baseRecorderManagerProvider,
      Provider<SettingsManager> mSettingsProvider,
      Provider<RecorderManager> recorderManagerProvider) {
    return new ConversationActivity_MembersInjector(baseRecorderManagerProvider, mSettingsProvider, recorderManagerProvider);
  }

  @Override
  public void injectMembers(ConversationActivity instance) {
    // Superclass fields are set first, then this class's own field; each get call happens at
    // injection time.
    BaseActivity_MembersInjector.injectMRecorderManager(instance, baseRecorderManagerProvider.get());
    BaseActivity_MembersInjector.injectMSettings(instance, mSettingsProvider.get());
    injectMRecorderManager(instance, recorderManagerProvider.get());
  }

  /**
   * Static, so the field can be set directly without providers.
   */
  public static void injectMRecorderManager(ConversationActivity instance,
      RecorderManager mRecorderManager) {
    instance.mRecorderManager = mRecorderManager;
  }
}
