/*
 * Builds a ConfigureProfileViewModel from a UserRepository and a UserNameValidator. Nothing is
 * resolved at construction or in create. Each get() pulls one value from each provider and hands
 * them to newInstance, which calls the constructor, so repeated get() calls yield separate view
 * models.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.UserRepository;
import io.wellanor.modulo.utility.validation.UserNameValidator;

import javax.inject.Provider;

public final class ConfigureProfileViewModel_Factory implements Factory<ConfigureProfileViewModel> {
  /**
   * Held unresolved, so the repository is fetched anew from this provider on each get().
   */
  private final Provider<UserRepository> repositoryProvider;

  private final Provider<UserNameValidator> nameValidatorProvider;

  public ConfigureProfileViewModel_Factory(Provider<UserRepository> repositoryProvider,
      Provider<UserNameValidator> nameValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.nameValidatorProvider = nameValidatorProvider;
  }

  @Override
  public ConfigureProfileViewModel get() {
    return newInstance(repositoryProvider.get(), nameValidatorProvider.get());
  }

  public static ConfigureProfileViewModel_Factory create(
      Provider<UserRepository> repositoryProvider,
      Provider<UserNameValidator> nameValidatorProvider) {
    return new ConfigureProfileViewModel_Factory(repositoryProvider, nameValidatorProvider);
  }

  public static ConfigureProfileViewModel newInstance(UserRepository repository,
      UserNameValidator nameValidator) {
    return new ConfigureProfileViewModel(repository, nameValidator);
  }
}
