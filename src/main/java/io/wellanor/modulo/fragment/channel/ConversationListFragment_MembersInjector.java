/*
 * Fills the three injected fields of a ConversationListFragment (the view-model factory, the
 * recorder manager and the notification manager) from providers captured at construction.
 * injectMembers calls get() on each provider every time it runs and assigns the result through the
 * matching static setter, in the fixed order factory, recorder, notification. The static setters
 * can also be called alone to place a single value obtained elsewhere.
 */
package io.wellanor.modulo.fragment.channel;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.AppNotificationManager;
import io.wellanor.modulo.managers.RecorderManager;

import javax.inject.Provider;

public final class ConversationListFragment_MembersInjector implements MembersInjector<ConversationListFragment> {
  private final Provider<ViewModelProvider.Factory> mFactoryProvider;

  private final Provider<RecorderManager> mRecorderManagerProvider;

  private final Provider<AppNotificationManager> mNotificationManagerProvider;

  public ConversationListFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> mFactoryProvider,
      Provider<RecorderManager> mRecorderManagerProvider,
      Provider<AppNotificationManager> mNotificationManagerProvider) {
    this.mFactoryProvider = mFactoryProvider;
    this.mRecorderManagerProvider = mRecorderManagerProvider;
    this.mNotificationManagerProvider = mNotificationManagerProvider;
  }

  /**
   * Equivalent to calling the constructor. It keeps no cache, so each call returns a separate
   * injector over the same three providers.
   */
  public static MembersInjector<ConversationListFragment> create(
      Provider<ViewModelProvider.Factory> mFactoryProvider,
      Provider<RecorderManager> mRecorderManagerProvider,
      Provider<AppNotificationManager> mNotificationManagerProvider) {
    return new ConversationListFragment_MembersInjector(
        mFactoryProvider, mRecorderManagerProvider, mNotificationManagerProvider);
  }

  /**
   * Values are pulled anew on every call, so whether two fragments share a manager depends on how
   * the providers are scoped, not on this class. Values are assigned as returned, null included.
   */
  @Override
  public void injectMembers(ConversationListFragment instance) {
    injectMFactory(instance, mFactoryProvider.get());
    injectMRecorderManager(instance, mRecorderManagerProvider.get());
    injectMNotificationManager(instance, mNotificationManagerProvider.get());
  }

  public static void injectMFactory(
      ConversationListFragment instance, ViewModelProvider.Factory mFactory) {
    instance.mFactory = mFactory;
  }

  public static void injectMRecorderManager(
      ConversationListFragment instance, RecorderManager mRecorderManager) {
    instance.mRecorderManager = mRecorderManager;
  }

  public static void injectMNotificationManager(
      ConversationListFragment instance, AppNotificationManager mNotificationManager) {
    instance.mNotificationManager = mNotificationManager;
  }
}
