package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.ConversationStatusController;
import io.wellanor.modulo.managers.RecorderManager;

import javax.inject.Provider;

public final class AppManagerModule_ProvideConversationStatusControllerFactory implements Factory<ConversationStatusController> {
  private final AppManagerModule module;

  private final Provider<RecorderManager> recorderManagerProvider;

  public AppManagerModule_ProvideConversationStatusControllerFactory(AppManagerModule module,
      Provider<RecorderManager> recorderManagerProvider) {
    this.module = module;
    this.recorderManagerProvider = recorderManagerProvider;
  }

  @Override
  public ConversationStatusController get() {
    return provideConversationStatusController(module, recorderManagerProvider.get());
  }

  public static AppManagerModule_ProvideConversationStatusControllerFactory create(
      AppManagerModule module, Provider<RecorderManager> recorderManagerProvider) {
    return new AppManagerModule_ProvideConversationStatusControllerFactory(module, recorderManagerProvider);
  }

  public static ConversationStatusController provideConversationStatusController(
      AppManagerModule instance, RecorderManager recorderManager) {
    return Preconditions.checkNotNull(instance.provideConversationStatusController(recorderManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
