/*
 * Builds ConversationListViewModel instances around a ConversationStatusController supplied
 * through a Provider. The Provider stays unread until get(), which fetches the controller and
 * forwards it to newInstance, so each call constructs a new view model. Whether those view models
 * share one controller depends on how that Provider is scoped.
 */
package io.wellanor.modulo.viewmodel.list;

import dagger.internal.Factory;

import io.wellanor.modulo.managers.ConversationStatusController;

import javax.inject.Provider;

public final class ConversationListViewModel_Factory implements Factory<ConversationListViewModel> {
  private final Provider<ConversationStatusController> conversationControllerProvider;

  public ConversationListViewModel_Factory(
      Provider<ConversationStatusController> conversationControllerProvider) {
    this.conversationControllerProvider = conversationControllerProvider;
  }

  @Override
  public ConversationListViewModel get() {
    return newInstance(conversationControllerProvider.get());
  }

  public static ConversationListViewModel_Factory create(
      Provider<ConversationStatusController> conversationControllerProvider) {
    return new ConversationListViewModel_Factory(conversationControllerProvider);
  }

  public static ConversationListViewModel newInstance(
      ConversationStatusController conversationController) {
    return new ConversationListViewModel(conversationController);
  }
}
