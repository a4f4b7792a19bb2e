/*
 * Builds a CreateEntityViewModel from a UserRepository. get() resolves the single provider on
 * every call and passes the result to newInstance, so each call creates a new view model, while
 * create only wraps the provider.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.UserRepository;

import javax.inject.Provider;

public final class CreateEntityViewModel_Factory implements Factory<CreateEntityViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public CreateEntityViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public CreateEntityViewModel get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static CreateEntityViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new CreateEntityViewModel_Factory(userRepositoryProvider);
  }

  /**
   * Bypasses the provider when a repository is already at hand.
   */
  public static CreateEntityViewModel newInstance(UserRepository userRepository) {
    return new CreateEntityViewModel(userRepository);
  }
}
